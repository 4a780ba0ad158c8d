// Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK, which cannot be had here (Fabric is
// discontinued). The app never names it; it is the type Fabric.with takes.
package io.fabric.sdk.android;

/**
 * A component started through Fabric.with.
 */
public abstract class Kit {
}
