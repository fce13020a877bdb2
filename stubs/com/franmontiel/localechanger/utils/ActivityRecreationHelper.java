/*
 * Small working replacement for LocaleChanger's ActivityRecreationHelper:
 * onResume recreates an activity whose locale changed since it was last resumed,
 * onDestroy forgets it, recreate(Activity, boolean) recreates it now (with a fade when asked).
 */
package com.franmontiel.localechanger.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.Locale;
import java.util.WeakHashMap;

import lib.locale.helper.LocaleWrapper;

public class ActivityRecreationHelper {

    private static final WeakHashMap<Activity, Locale> seen = new WeakHashMap<>();

    public static void onResume(Activity activity) {
        Locale current = LocaleWrapper.getLocale();
        Locale last = seen.put(activity, current);
        if (last != null && current != null && !last.equals(current)) {
            activity.recreate();
        }
    }

    public static void onDestroy(Activity activity) {
        seen.remove(activity);
    }

    public static void recreate(Activity activity, boolean animate) {
        if (!animate) {
            activity.recreate();
            return;
        }
        // The new instance answers the original caller, as the recreated activity would have.
        Intent intent = new Intent(activity.getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.finish();
    }
}
