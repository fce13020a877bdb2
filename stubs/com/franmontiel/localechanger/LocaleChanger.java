/*
 * Small working replacement for LocaleChanger (com.franmontiel.localechanger):
 * setLocale sets the app locale, getLocale returns it. The locale itself is held by LocaleWrapper.
 */
package com.franmontiel.localechanger;

import java.util.Locale;

import lib.locale.helper.LocaleWrapper;

public class LocaleChanger {

    public static void setLocale(Locale locale) {
        LocaleWrapper.setLocale(locale);
    }

    public static Locale getLocale() {
        return LocaleWrapper.getLocale();
    }
}
