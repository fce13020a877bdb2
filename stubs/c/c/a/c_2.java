/*
 * Small working replacement for LocaleChanger (com.franmontiel.localechanger), under the name its callers use:
 * a(Locale) sets the app locale, a() returns it. The locale itself is held by LocaleWrapper.
 */
package c.c.a;

import java.util.Locale;

import lib.locale.helper.LocaleWrapper;

public class c_2 {

    public static void a(Locale locale) {
        LocaleWrapper.setLocale(locale);
    }

    public static Locale a() {
        return LocaleWrapper.getLocale();
    }
}
