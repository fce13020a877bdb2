/*
 * Drives FirebaseSignInActivity under Robolectric through sign-in, sign-out and switching
 * accounts, checking its views, the stored account preference and AppHelper's account-changed
 * flag. It also checks that a sign-in started from MainActivity's chat or diary button hands its
 * result back so MainActivity opens that screen. pick answers the Intent the screen has just
 * started as the account chooser would, then drains the main looper so posted callbacks run before
 * the assertions. It must follow the click that launches the chooser, since it takes the next
 * started activity.
 */
package ru.aldevo.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import org.junit.Test;
import org.robolectric.Robolectric;
import ru.aldevo.MainActivity;
import ru.aldevo.aldevo.R;
import ru.aldevo.chat.ChatTopicsActivity;
import ru.aldevo.diary.DiaryActivity;
import ru.aldevo.testing.AppTest;
import ru.aldevo.util.AppHelper;

/**
 * Builds on AppTest for app(), server(), consent() and waitUntil; both tests read the default
 * preferences file the screen writes the account into.
 */
public class SignInTest extends AppTest {

    private static SharedPreferences prefs() {
        // The default preferences file, read here for the account key the sign-in screen writes.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The account picker (the sign-in Intent the screen started) returns the chosen e-mail. */
    private static void pick(Activity screen, String email) {
        // Takes the Intent the screen started most recently and removes it from the shadow's
        // queue; with none started this is null and receiveResult fails.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // authAccount is the key AccountManager uses for the chosen account name, so the screen
        // reads the e-mail from the result as it would from the real chooser.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("authAccount", email));
        // Runs what the result handler posted to the main looper, such as sign-in callbacks,
        // before the caller checks the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        // Assumes the id names a TextView; a missing view gives a NullPointerException and any
        // other view type gives a ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signInSignOutAndChangeAccount() {
        // setup() runs create, start, resume and visible, so the screen is fully shown and starts
        // signed out.
        FirebaseSignInActivity screen = Robolectric.buildActivity(FirebaseSignInActivity.class).setup().get();
        assertEquals(screen.getString(R.string.signed_out), text(screen, R.id.status));
        // This click starts the account-chooser Intent that pick then answers.
        screen.findViewById(R.id.sign_in_button).performClick();
        pick(screen, "anna@example.com");
        assertEquals("anna@example.com", text(screen, R.id.text_email));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.avatar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sign_in_button).getVisibility());
        // After sign-in the exit button's label changes to the Ready string.
        assertEquals(screen.getString(R.string.Ready), text(screen, R.id.exit_button));
        assertEquals("anna@example.com", prefs().getString(screen.getString(R.string.account), null));

        screen.findViewById(R.id.sign_out_button).performClick();
        // Sign-out work posted to the main looper has to run before the FirebaseAuth user and the
        // views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sign_in_button).getVisibility());
        // The e-mail field is emptied rather than left showing the account that signed out.
        assertEquals("", text(screen, R.id.text_email));

        // a sync has taken the account in; another account marks it changed, so the next sync reloads
        prefs().edit().putBoolean(screen.getString(R.string.account_changed), false).commit();
        // Signing in again with the same account leaves the flag false; only a different account
        // sets it.
        screen.findViewById(R.id.sign_in_button).performClick();
        pick(screen, "anna@example.com");
        assertFalse(AppHelper.isAccountChanged(app()));
        // The change button opens the chooser again without a sign-out first.
        screen.findViewById(R.id.sign_change_button).performClick();
        pick(screen, "boris@example.com");
        assertEquals("boris@example.com", text(screen, R.id.text_email));
        assertEquals("boris@example.com", prefs().getString(screen.getString(R.string.account), null));
        assertTrue(AppHelper.isAccountChanged(app()));
        assertEquals("boris@example.com", AppHelper.getAccount(app()));
    }

    @Test
    public void signInForTheChatOrDiaryLeadsOnToIt() throws Exception {
        server();
        consent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ib12).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        // Building the screen from MainActivity's own Intent lets it show the info text meant for
        // the chat.
        FirebaseSignInActivity screen = Robolectric.buildActivity(FirebaseSignInActivity.class, signIn).setup().get();
        assertEquals(screen.getString(R.string.google_account_message_info_chat), text(screen, R.id.text_info));
        screen.findViewById(R.id.sign_in_button).performClick();
        pick(screen, "chat@example.com");
        assertEquals(View.GONE, screen.findViewById(R.id.text_info).getVisibility());
        screen.findViewById(R.id.exit_button).performClick();
        // Hands the screen's result code back to MainActivity for the same request Intent, as the
        // system does once the exit button finishes the screen.
        shadowOf(main).receiveResult(signIn, shadowOf(screen).getResultCode(), null);
        // The chat opens asynchronously, so the test waits until MainActivity starts an activity;
        // peek leaves it queued for the next line.
        waitUntil("chat opened", 0, () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ChatTopicsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppHelper.isAccountChanged(app()));

        // signed out with the account kept: the diary's sign-in asks the picker at once, without a screen
        FirebaseAuth.getInstance().signOut();
        main.findViewById(R.id.ib4).performClick();
        signIn = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(FirebaseSignInActivity.class, signIn).setup().get();
        // With an account already stored the screen shows no layout, so there is no sign-in button
        // and the chooser Intent is already queued.
        assertNull(screen.findViewById(R.id.sign_in_button));
        pick(screen, "chat@example.com");
        // The screen finishes by itself after the pick, with no exit click.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(signIn, shadowOf(screen).getResultCode(), null);
        // The diary is checked without waiting, so MainActivity starts it while it handles the
        // result.
        assertEquals(DiaryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
