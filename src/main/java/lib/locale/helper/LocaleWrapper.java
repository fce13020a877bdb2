package lib.locale.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the app's chosen locale (one of the supported ones) and hands out contexts in it. The
 * choice is kept in its own preferences file, so it survives a restart; until one is chosen, the
 * device language picks the supported locale (the first one if none matches).
 */
public class LocaleWrapper {

    private static final String PREFS_NAME = "locale_wrapper";
    private static final String KEY_LOCALE = "locale";

    private static Context appContext;
    private static List<Locale> supportedLocales = new ArrayList<>();
    private static Locale locale;

    public static void init(Context context, List<Locale> supported) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        supportedLocales = new ArrayList<>(supported);

        String stored = prefs().getString(KEY_LOCALE, null);
        Locale chosen = stored != null ? match(Locale.forLanguageTag(stored)) : null;
        if (chosen == null) {
            chosen = match(Locale.getDefault());
        }
        if (chosen == null) {
            chosen = supportedLocales.get(0);
        }
        locale = chosen;
        prefs().edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
        refresh();
    }

    public static Locale getLocale() {
        return locale;
    }

    /**
     * Makes the given locale the app's locale and stores it. A locale that is not supported (or
     * null) is matched by language; with no match the current locale stays.
     */
    public static void setLocale(Locale newLocale) {
        Locale chosen = newLocale != null ? match(newLocale) : null;
        if (chosen == null) {
            return;
        }
        locale = chosen;
        prefs().edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
        refresh();
    }

    /**
     * Puts the chosen locale back as the default and into the application's resources, e.g. after
     * the system configuration changed.
     */
    @SuppressWarnings("deprecation")
    public static void refresh() {
        if (locale == null || appContext == null) {
            return;
        }
        Locale.setDefault(locale);
        Resources res = appContext.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Returns a context whose resources use the chosen locale (the context itself before init).
     */
    public static Context wrap(Context base) {
        if (locale == null) {
            return base;
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    private static Locale match(Locale wanted) {
        for (Locale l : supportedLocales) {
            if (l.equals(wanted)) {
                return l;
            }
        }
        for (Locale l : supportedLocales) {
            if (l.getLanguage().equals(wanted.getLanguage())) {
                return l;
            }
        }
        return null;
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
