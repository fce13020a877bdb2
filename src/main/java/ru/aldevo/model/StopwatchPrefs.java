/*
 * Saves a Stopwatch to the default SharedPreferences and reads it back, storing state and side as
 * enum ordinals alongside the start and accumulated times. Any missing key falls back to the reset
 * defaults. Removing all four keys on reset therefore makes loadState rebuild an equivalent RESET,
 * NONE stopwatch with zero time.
 */
package ru.aldevo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class StopwatchPrefs {
    static Stopwatch loadState(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int mode = prefs.getInt("sw_state", Stopwatch.State.RESET.ordinal());
        // Saved values are ordinals, so reordering State or Side changes the meaning of stored
        // data, and an out-of-range value throws ArrayIndexOutOfBoundsException here.
        Stopwatch.State state = Stopwatch.State.values()[mode];
        int type = prefs.getInt("sw_breast_side", Stopwatch.Side.NONE.ordinal());
        Stopwatch.Side side = Stopwatch.Side.values()[type];
        long start = prefs.getLong("sw_start_time", Long.MIN_VALUE);
        long accum = prefs.getLong("sw_accum_time", 0);
        return new Stopwatch(state, start, accum, side);
    }

    static void saveState(Context context, Stopwatch state) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (state.isReset()) {
            // For the default state, remove any persisted value for the state.
            edit.remove("sw_state")
                    .remove("sw_start_time")
                    .remove("sw_accum_time")
                    .remove("sw_breast_side");
        } else {
            edit.putInt("sw_state", state.getState().ordinal())
                    .putLong("sw_start_time", state.getStartTime())
                    .putLong("sw_accum_time", state.getAccumulatedTime())
                    .putInt("sw_breast_side", state.getSide().ordinal());
        }
        // apply() writes in the background, but a loadState that runs right after still reads the
        // new values from the in-memory preferences.
        edit.apply();
    }
}
