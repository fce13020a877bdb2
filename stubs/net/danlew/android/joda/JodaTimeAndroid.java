// Stand-in for JodaTimeAndroid's init. Nothing to do here: the served
// Joda-Time reads its time-zone data from its own jar.
package net.danlew.android.joda;

import android.content.Context;

public class JodaTimeAndroid {
    public static void init(Context context) {
    }
}
