/*
 * Drives the app's start under Robolectric against the server from AppTest: the privacy and
 * user-data consent flow, the intro, the main screen's buttons and flags, sign-in before the diary
 * and the chat, and the start-up sync. Each step builds an activity, pops the Intent it started,
 * builds the target screen with that same Intent, and feeds the target's result back with
 * receiveResult. Work that ends after a call returns is awaited with waitUntil on a condition.
 * Results are read from the default SharedPreferences, from SQL run by query, and from view
 * visibility.
 */
package ru.aldevo;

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
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import androidx.viewpager.widget.ViewPager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import ru.aldevo.aldevo.R;
import ru.aldevo.chat.ChatTopicsActivity;
import ru.aldevo.diary.DiaryActivity;
import ru.aldevo.feedback.FeedbackActivity;
import ru.aldevo.intro.MyIntroActivity;
import ru.aldevo.posts.PostContentActivity;
import ru.aldevo.posts.PostsActivity;
import ru.aldevo.posts.PostsMonthActivity;
import ru.aldevo.posts.PostsSearchActivity;
import ru.aldevo.privacy.PrivacyContentActivity;
import ru.aldevo.privacy.UserDataCollectionActivity;
import ru.aldevo.settings.SettingsAppActivity;
import ru.aldevo.signin.FirebaseSignInActivity;
import ru.aldevo.testing.AppTest;
import ru.aldevo.util.AppHelper;
import ru.aldevo.widget.RippleView;

public class StartTest extends AppTest {

    /**
     * The app's default SharedPreferences, where flags such as is_payed, is_first_loading and
     * is_first_post_loading are read back.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Pops the next started Intent, so a later call sees the one after it. It asserts the target
     * class and returns the Intent, so the caller can build that screen with it. When nothing was
     * started, the lookup on the null Intent fails the test.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void launchShowsTheMainScreenAndCreatesTheTables() throws Exception {
        server();
        consent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With both consents stored beforehand, the main screen starts no other activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Buttons 1 to 12 are found through AppHelper.getButtonId, so the test needs no knowledge
        // of their resource ids.
        for (int i = 1; i <= 12; i++) {
            assertEquals(View.VISIBLE, main.findViewById(AppHelper.getButtonId(main, i)).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.ivPro).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        // The query counts only the four named tables, so "4" means all of them exist. query
        // returns the count as text.
        assertEquals("4", query("select count(*) from sqlite_master where type='table' and name in ('posts','children','notes','rates')"));
        // MyApp's scheduled paid check stores the (unpaid) answer; the posts come from the server
        waitUntil("paid check", 0, () -> "0".equals(prefs().getString("is_payed", null)));
        // The count is compared as text: anything other than "0" means at least one post arrived.
        waitUntil("posts loaded", 0, () -> !"0".equals(query("select count(*) from posts")));
    }

    @Test
    public void firstRunAsksForConsentThenShowsTheIntro() throws Exception {
        server();
        // With no consent stored, the main screen goes straight to the privacy page.
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent privacy = next(refused, PrivacyContentActivity.class);
        PrivacyContentActivity page = Robolectric.buildActivity(PrivacyContentActivity.class, privacy).setup().get();
        // The page loaded depends on AppHelper.language: "ru" gets privacy/index.html, and any
        // other language gets privacy/en/index.html.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith(
                AppHelper.language.equals("ru") ? "privacy/index.html" : "privacy/en/index.html"));
        page.findViewById(R.id.bAccept).performClick(); // Exit
        assertTrue(page.isFinishing());
        // The page's own result code is handed back, as Android would. Without acceptance this
        // closes the main screen and leaves privacy unaccepted.
        shadowOf(refused).receiveResult(privacy, shadowOf(page).getResultCode(), null);
        assertTrue(refused.isFinishing());
        assertFalse(AppHelper.isPrivacyAccepted(app()));

        // Nothing was stored by the refusal, so a new main screen asks for privacy again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        privacy = next(main, PrivacyContentActivity.class);
        page = Robolectric.buildActivity(PrivacyContentActivity.class, privacy).setup().get();
        ((CheckBox) page.findViewById(R.id.cbAccept)).setChecked(true);
        // With the box checked, the same button now means Continue: it stores the privacy consent
        // and returns RESULT_OK.
        page.findViewById(R.id.bAccept).performClick(); // Continue
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(AppHelper.isPrivacyAccepted(app()));
        shadowOf(main).receiveResult(privacy, Activity.RESULT_OK, null);

        // After privacy is accepted, the user-data consent comes as a dialog on the main screen.
        // Its button reads Exit until the box is checked and Continue after.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        Button button = dialog.findViewById(R.id.bAccept);
        assertEquals(main.getString(R.string.Exit), button.getText().toString());
        ((CheckBox) dialog.findViewById(R.id.cbAccept)).setChecked(true);
        assertEquals(main.getString(R.string.Continue), button.getText().toString());
        button.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppHelper.isUserDataAccepted(app()));

        // The intro starts asynchronously. peek waits without removing the Intent, so next can
        // still pop and check it.
        waitUntil("intro started", 0, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent introIntent = next(main, MyIntroActivity.class);
        MyIntroActivity intro = Robolectric.buildActivity(MyIntroActivity.class, introIntent).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        // Seven slides are expected in the intro's pager.
        assertEquals(7, pager.getAdapter().getCount());
        // slide 1 lights up the posts button that the main screen registered: a ripple and its image
        ViewGroup slide = pager.findViewById(R.id.rl_main);
        // The first slide must hold three children with a RippleView second.
        assertEquals(3, slide.getChildCount());
        assertTrue(slide.getChildAt(1) instanceof RippleView);
        intro.findViewById(R.id.skip).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        // Returning OK from the intro lets the first post loading run. is_first_post_loading
        // defaults to true, so the wait ends only once it is stored as false.
        shadowOf(main).receiveResult(introIntent, Activity.RESULT_OK, null);
        waitUntil("posts loaded", 0, () -> !prefs().getBoolean("is_first_post_loading", true));

        // A third start with everything stored opens nothing else.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog(); // the posts' loading dialog at most
        // Either no new dialog appeared, or the newest one has no consent checkbox.
        assertTrue(latest == dialog || latest.findViewById(R.id.cbAccept) == null);
    }

    @Test
    public void mainButtonsOpenTheirScreens() {
        server();
        consent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three arrays are indexed by button number minus one. A null screen marks button 11,
        // which starts a chooser instead of a component.
        Class<?>[] screens = {PostsActivity.class, PostsMonthActivity.class, PostsActivity.class, FirebaseSignInActivity.class,
                PostContentActivity.class, PostsSearchActivity.class, PostContentActivity.class, PostContentActivity.class,
                SettingsAppActivity.class, FeedbackActivity.class, null, FirebaseSignInActivity.class};
        // Types matter because assertEquals uses equals on the extra: "1" is a String tip and 2 is
        // an Integer, so an int extra of 2 does not match "2".
        Object[] tips = {"1", "2", "1", 2, "3", "1", "5", "4", null, null, null, 3};
        // -1 is what Robolectric records for a plain startActivity. Other values are the request
        // codes of startActivityForResult.
        int[] requestCodes = {-1, -1, -1, 3, 6, -1, -1, -1, 1, -1, -1, 4};
        for (int i = 1; i <= 12; i++) {
            main.findViewById(AppHelper.getButtonId(main, i)).performClick();
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals("ib" + i, requestCodes[i - 1], started.requestCode);
            // Button 11 shares the app: a chooser wrapping ACTION_SEND whose text is the store URL
            // string followed by the package name.
            if (i == 11) {
                assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
                Intent share = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
                assertEquals(main.getString(R.string.url_play_market) + main.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
                continue;
            }
            assertEquals("ib" + i, screens[i - 1].getName(), started.intent.getComponent().getClassName());
            assertEquals("ib" + i, tips[i - 1], started.intent.getExtras() == null ? null : started.intent.getExtras().get("tip"));
            // Only button 3 sets is_favorites. It opens the same PostsActivity as button 1, with
            // tip "1" as well.
            assertEquals("ib" + i, i == 3, started.intent.getBooleanExtra("is_favorites", false));
        }
        // A second tap on button 10 checks the feedback extras. With nobody signed in, the account
        // is empty. The default true makes a missing is_admin extra fail the check.
        main.findViewById(R.id.ib10).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals("", feedback.getStringExtra("account"));
        assertFalse(feedback.getBooleanExtra("is_admin", true));
    }

    @Test
    public void diaryAndChatAskForSignInFirst() throws Exception {
        server();
        consent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Button 4 with no account goes to sign-in first, with tip 2.
        main.findViewById(R.id.ib4).performClick();
        Intent signIn = next(main, FirebaseSignInActivity.class);
        assertEquals(2, signIn.getIntExtra("tip", 0));
        FirebaseSignInActivity screen = Robolectric.buildActivity(FirebaseSignInActivity.class, signIn).setup().get();
        screen.findViewById(R.id.sign_in_button).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // The sign-in button's picker is answered with an authAccount extra, as an account chooser
        // returns it.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("authAccount", "anna@example.com"));
        // Runs the work the sign-in result posted to the main looper before the exit button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.exit_button).performClick();
        shadowOf(main).receiveResult(signIn, shadowOf(screen).getResultCode(), null);
        // the new account reloads the diary from the server, then the diary opens
        waitUntil("diary opened", 0, () -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, DiaryActivity.class);
        // The account is now stored, and isAccountChanged is cleared by the reload that runs
        // before the diary opens.
        assertEquals("anna@example.com", AppHelper.getAccount(main));
        assertFalse(AppHelper.isAccountChanged(main));

        // Signed in, button 12 opens the chat topics directly.
        main.findViewById(R.id.ib12).performClick();
        next(main, ChatTopicsActivity.class);
    }

    @Test
    public void startSyncShowsTheServersProAndAdminStatus() throws Exception {
        // The server marks the account both paid and admin before the app starts.
        server().setPayed("boris@example.com", true);
        server().setAdmin("boris@example.com", true);
        consent();
        // The Firebase sign-in and the stored account together make the start-up sync run for this
        // account.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google:boris@example.com", null));
        prefs().edit().putString(app().getString(R.string.account), "boris@example.com").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ad shows at first and is hidden only after the sync reports the paid status.
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        waitUntil("full sync", 0, () -> main.findViewById(R.id.ivPro).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivAdmin).getVisibility());
        waitUntil("ad hidden", 0, () -> main.findViewById(R.id.adView).getVisibility() == View.GONE);
        // is_first_loading defaults to true, so false proves the full sync stored its end.
        assertFalse(prefs().getBoolean("is_first_loading", true));
    }

    @Test
    public void userDataCollectionScreenGivesTheConsent() {
        // Opened on its own, without the main screen, the page still stores the consent and
        // returns RESULT_OK.
        UserDataCollectionActivity page = Robolectric.buildActivity(UserDataCollectionActivity.class).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().contains("user_data"));
        Button button = page.findViewById(R.id.bAccept);
        ((CheckBox) page.findViewById(R.id.cbAccept)).setChecked(true);
        assertEquals(page.getString(R.string.Continue), button.getText().toString());
        button.performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(AppHelper.isUserDataAccepted(app()));
    }
}
