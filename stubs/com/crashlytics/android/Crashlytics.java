// Stand-in for com.crashlytics.android.Crashlytics (written for this project, not the library).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-report kit. This stand-in reports nothing.
 */
public class Crashlytics extends Kit {
}
