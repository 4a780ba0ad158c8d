// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK, which cannot be had here (Fabric is
// discontinued). Only the members the app uses.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Records the kits it is started with. As in the real SDK it is set up once: later calls return
 * the same instance and their kits are not added.
 */
public class Fabric {

    private static Fabric singleton;

    private final List<Kit> mKits;

    private Fabric(Kit[] kits) {
        mKits = Collections.unmodifiableList(Arrays.asList(kits.clone()));
    }

    public static Fabric with(Context context, Kit... kits) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric(kits);
            }
            return singleton;
        }
    }
}
