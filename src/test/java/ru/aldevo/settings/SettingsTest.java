/*
 * Drives the settings screen through its framework PreferenceFragment. Picking a language finishes
 * the screen, and the test rebuilds it from the Intent it started. The choice must then show in
 * the summary, in AppHelper.language, in the locale and in the privacy page URL, and it must go
 * with the locale sent alongside the paid status. The additional account preference must store
 * what is typed and show it as its summary. The Google account row must start
 * FirebaseSignInActivity and finish the screen with RESULT_OK only after a sign-in and an OK
 * result; a cancelled result leaves it open.
 */
package ru.aldevo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import lib.locale.helper.LocaleWrapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import ru.aldevo.aldevo.R;
import ru.aldevo.privacy.PrivacyContentActivity;
import ru.aldevo.signin.FirebaseSignInActivity;
import ru.aldevo.testing.AppTest;
import ru.aldevo.util.AppHelper;

public class SettingsTest extends AppTest {
    private static PreferenceFragment prefs(Activity settings) {
        // Uses the framework fragment manager, not the support one, because the settings use
        // android.preference.PreferenceFragment.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A tap on the preference's row in the settings list. */
    private static void tap(Activity settings, String key) {
        ListView list = prefs(settings).getView().findViewById(android.R.id.list);
        // Scans the adapter for a Preference with the key, skipping any other items. The row is
        // clicked at its position and the main looper is idled so the dialog or Intent it triggers
        // exists.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A key with no row in the list fails the test here.
        throw new AssertionError("no preference " + key);
    }

    /** Picks a language in the list dialog; the screen comes back in it (its restart Intent). */
    private static SettingsAppActivity chooseLanguage(SettingsAppActivity settings, int index) {
        tap(settings, "language");
        // As the summaries show, item 0 of the list dialog is English and item 1 is Russian.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        // Builds the new screen from the exact Intent the old one started, so its extras reach the
        // new instance.
        return Robolectric.buildActivity(SettingsAppActivity.class, restart).setup().get();
    }

    private static String privacyPage() {
        PrivacyContentActivity page = Robolectric.buildActivity(PrivacyContentActivity.class).setup().get();
        // Returns the last URL the page's WebView loaded, which differs by language.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void languageAccountsAndSignInEntry() throws Exception {
        server();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app());
        consent();
        // This account is the one for which the sent paid status and its locale are looked up
        // below.
        sp.edit().putString(app().getString(R.string.account), "lang@example.com").commit();
        SettingsAppActivity settings = Robolectric.buildActivity(SettingsAppActivity.class).setup().get();
        assertEquals("English", prefs(settings).findPreference("language").getSummary());
        // pay variant 1 offers no show-data-before-year option
        assertNull(prefs(settings).findPreference(app().getString(R.string.key_show_data_before_year)));

        settings = chooseLanguage(settings, 1);
        assertEquals("Russian", prefs(settings).findPreference("language").getSummary());
        assertEquals("ru", AppHelper.language);
        assertEquals("ru", LocaleWrapper.wrap(app()).getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The Russian page has no language segment, while the English one ends in
        // /privacy/en/index.html.
        assertTrue(privacyPage().endsWith("/privacy/index.html"));
        AppHelper.savePayedFlag(app(), "0"); // the paid status (like the posts) goes with the app's locale
        // Polls up to 100 times every 100 ms, about ten seconds, for the send to report "ru".
        for (int i = 0; i < 100 && !"ru".equals(server().getPayedSent("lang@example.com").get("locale")); i++) Thread.sleep(100);
        assertEquals("ru", server().getPayedSent("lang@example.com").get("locale"));

        settings = chooseLanguage(settings, 0);
        assertEquals("en", AppHelper.language);
        assertEquals("en", LocaleWrapper.getLocale().getLanguage());
        assertTrue(privacyPage().endsWith("/privacy/en/index.html"));

        tap(settings, "additional_account");
        EditTextPreference additional = (EditTextPreference) prefs(settings).findPreference("additional_account");
        additional.getEditText().setText("grandma@example.com");
        // Pressing the dialog's OK button is what saves the typed text into the preference.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("grandma@example.com", additional.getSummary());
        assertEquals("grandma@example.com", sp.getString("additional_account", null));

        tap(settings, "google_account");
        ShadowActivity.IntentForResult signIn = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FirebaseSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // A cancelled sign-in keeps the settings screen open.
        shadowOf(settings).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertFalse(settings.isFinishing());
        // Signs in with a Google credential first, so the OK result that follows finds a signed-in
        // user, and the screen finishes with RESULT_OK.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google:lang@example.com", null));
        shadowOf(settings).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }
}
