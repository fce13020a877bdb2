// Stand-in for JodaTimeAndroid (obfuscated name a_2): a(Context) = init. Nothing to do here: the served
// Joda-Time reads its time-zone data from its own jar.
package g.a.a.a;

import android.content.Context;

public class a_2 {
    public static void a(Context context) {
    }
}
