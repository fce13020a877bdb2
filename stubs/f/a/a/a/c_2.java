// Stand-in for Fabric (obfuscated name c_2): a(Context, kits...) = Fabric.with, which writes the started
// kits to the log.
package f.a.a.a;

import android.content.Context;
import android.util.Log;

public class c_2 {
    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "kit started: " + kit.getClass().getName());
        }
    }
}
