// Stand-in for io.fabric.sdk.android.Fabric (written for this project, not the library).
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts kits for an app. This stand-in starts nothing: the kits are accepted and dropped.
 */
public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
