// Stand-in for Fabric (io.fabric.sdk.android.Fabric, crash-report service entry point), which no
// registry serves. with() starts no service; it only logs which kits were asked for.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            Log.d(TAG, "with " + kit.getClass().getSimpleName());
        }
        return singleton;
    }
}
