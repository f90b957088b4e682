// Stand-in for the Fabric crash-reporting SDK's start call, under the obfuscated name MyApp calls.
// Nothing is reported anywhere: the kits it is given are not started.
package a.a.a.a;

import android.content.Context;

public class c {

    public static void a(Context context, Object... kits) {
    }
}
