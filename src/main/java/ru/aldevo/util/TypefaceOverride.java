package ru.aldevo.util;

import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static fonts (e.g. "SERIF") by reflection, so every view that uses
 * that family draws with the given font.
 */
public class TypefaceOverride {

    public static void overrideFont(String staticTypefaceFieldName, Typeface newTypeface) {
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, newTypeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.w("TypefaceOverride", "Could not replace Typeface." + staticTypefaceFieldName, e);
        }
    }
}
