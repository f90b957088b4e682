// Stand-in for the Fabric crash-reporting SDK's start call, Fabric.with, which MyApp calls.
// Nothing is reported anywhere: the kits it is given are not started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
