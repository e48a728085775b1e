// Stand-in for io.fabric.sdk.android.Kit (written for this project, not the library).
package io.fabric.sdk.android;

/**
 * A kit that Fabric.with can be given.
 */
public abstract class Kit {
}
