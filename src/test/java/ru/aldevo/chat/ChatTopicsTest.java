/*
 * Robolectric tests of the chat topics list, its sub-topics screen and the topic editor, checked
 * against the rows the test server keeps. topicsOf signs a user in and reaches the topics screen
 * through MainActivity. rowOf and shown read the list by rendering adapter rows. topic reads
 * chat_topics back from the server, so each test can confirm what a click actually sent. The tests
 * share static state: ChatTopicsActivity.isActive is cleared after each test, and
 * AppHelper.isModerator is read after the moderator signs in.
 */
package ru.aldevo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import ru.aldevo.MainActivity;
import ru.aldevo.aldevo.R;
import ru.aldevo.testing.AppTest;
import ru.aldevo.util.AppHelper;

public class ChatTopicsTest extends AppTest {

    /** Signs the account in as FirebaseSignInActivity does and opens the topics from the main screen's chat button. */
    static ChatTopicsActivity topicsOf(String account) throws Exception {
        server();
        consent();
        // commit is synchronous, unlike apply, so the account preference is already written when
        // MainActivity is built two lines later.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(app().getString(R.string.account), account).commit();
        // The credential's id token is "google:" followed by the account, and its access token is
        // null.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google:" + account, null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls is_first_loading until it reads false. The default of true keeps the wait going
        // while the key is still absent.
        waitUntil("full sync", 0, () -> !PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("is_first_loading", true));
        main.findViewById(R.id.ib12).performClick();
        // getNextStartedActivity removes the intent the click recorded. The topics screen is then
        // built from that same intent, so any extras the click put on it reach the screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatTopicsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChatTopicsActivity.class, next).setup().get();
    }

    /**
     * Renders each adapter position into a fresh view (convertView null) and compares its tvName
     * text, returning the first matching position or -1. The adapter null check lets waitUntil
     * poll this before the list has an adapter: no adapter gives -1, and the wait goes on.
     */
    static int rowOf(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(shown(list.getAdapter().getView(i, null, list), R.id.tvName))) return i;
        }
        return -1;
    }

    /**
     * findViewById gives null for an id the row lacks, which makes this throw. An id that is not a
     * TextView fails the cast.
     */
    static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Map<String, Object> topic(String name) {
        // A null owner passes to getRows, and the loop scans every chat_topics row for the first
        // with this name. null is returned when none matches, which is what the wait for
        // "Vaccines" polls on until the rename lands.
        for (Map<String, Object> t : server().getRows("chat_topics", null)) if (name.equals(t.get("name"))) return t;
        return null;
    }

    /**
     * isActive is static and outlives the activity, so it is reset after every test to keep one
     * test's screen from leaking into the next.
     */
    @After
    public void inactive() {
        ChatTopicsActivity.isActive = false;
    }

    @Test
    public void topicsShowTheirCountsAndTheBellTurnsNotificationsOnAndOff() throws Exception {
        ChatTopicsActivity screen = topicsOf("anna@example.com");
        ListView list = screen.findViewById(R.id.list);
        waitUntil("topics", 0, () -> rowOf(list, "Sleep") >= 0);
        View row = list.getAdapter().getView(rowOf(list, "Sleep"), null, list);
        assertEquals("Naps and nights", shown(row, R.id.tvDescription));
        // Sleep has one message and no subscribers before the bell is pressed.
        assertEquals("1", shown(row, R.id.tvCount)); // Olga's message in Night waking
        assertEquals("0", shown(row, R.id.tvSubscribers));

        row.findViewById(R.id.ibNotify).performClick();
        // Success is judged on the server side: the topic's notify list must come to contain
        // Anna's account.
        waitUntil("subscribed", 0, () -> ((List<?>) topic("Sleep").get("notify")).contains("anna@example.com"));
        // the next load shows the bell on, and a click turns it off again
        ChatTopicsActivity again = Robolectric.buildActivity(ChatTopicsActivity.class, new Intent(app(), ChatTopicsActivity.class)).setup().get();
        ListView list2 = again.findViewById(R.id.list);
        waitUntil("topics again", 0, () -> rowOf(list2, "Sleep") >= 0);
        View row2 = list2.getAdapter().getView(rowOf(list2, "Sleep"), null, list2);
        // The new screen counts Anna's subscription, so the subscriber count has gone from 0 to 1.
        assertEquals("1", shown(row2, R.id.tvSubscribers));
        row2.findViewById(R.id.ibNotify).performClick();
        // The second click removes her, which leaves the notify list empty.
        waitUntil("unsubscribed", 0, () -> ((List<?>) topic("Sleep").get("notify")).isEmpty());
    }

    @Test
    public void withoutTheServerTheErrorViewRetries() throws Exception {
        server();
        AppHelper.saveAccount(app(), "anna@example.com");
        // setApiUrl returns the URL in use, which the finally block puts back even if the wait for
        // the error view fails.
        String served = setApiUrl("https://localhost:1/");
        ChatTopicsActivity screen;
        try {
            screen = Robolectric.buildActivity(ChatTopicsActivity.class, new Intent(app(), ChatTopicsActivity.class)).setup().get();
            View error = screen.findViewById(R.id.llConnectionError);
            waitUntil("error view", 0, () -> error.getVisibility() == View.VISIBLE);
        } finally {
            setApiUrl(served);
        }
        // The retry is clicked only after the real URL is restored. The reload can then fill the
        // list, and the error view must end up GONE.
        screen.findViewById(R.id.btnConnectionError).performClick();
        ListView list = screen.findViewById(R.id.list);
        waitUntil("topics after retry", 0, () -> rowOf(list, "Sleep") >= 0);
        assertEquals(View.GONE, screen.findViewById(R.id.llConnectionError).getVisibility());
    }

    @Test
    public void aRecycledRowOfATopicWithoutAvatarOpensNoProfile() throws Exception {
        server();
        AppHelper.saveAccount(app(), "anna@example.com");
        // Adds a sub-topic Naps, written by Olga, under parent 3, so Sleep's sub-topics hold two
        // rows from different writers.
        ChatMessagesTest.call("set_topic.php?account=olga@example.com&id=&id_parent=3&name=Naps&description=Daytime%20sleep");
        ChatSubTopicsActivity subs = ChatMessagesTest.subTopics("3", "Sleep");
        ListView list = subs.findViewById(R.id.list);
        waitUntil("sub-topics", 0, () -> rowOf(list, "Naps") >= 0 && rowOf(list, "Night waking") >= 0);
        // Bound to Naps, this view is the one later reused for Night waking.
        View row = list.getAdapter().getView(rowOf(list, "Naps"), null, list);
        // the row that showed Olga's topic now shows one whose writer has no avatar
        int plain = rowOf(list, "Night waking");
        ((ru.aldevo.model.SubTopic) list.getAdapter().getItem(plain)).setAvatar(null);
        // Passing the Naps view as convertView imitates ListView recycling it for the avatar-less
        // topic.
        list.getAdapter().getView(plain, row, list);
        // performClick returns true only when a click listener ran. false shows that rebinding
        // removed the listener the Naps binding had set on ivIcon.
        assertFalse(row.findViewById(R.id.ivIcon).performClick());
        assertEquals(null, shadowOf(subs).getNextStartedActivity());
    }

    @Test
    public void moderatorEditsCreatesMovesAndDeletesSubTopics() throws Exception {
        ChatTopicsActivity topics = topicsOf("moderator@example.com");
        assertTrue(AppHelper.isModerator);
        ListView list = topics.findViewById(R.id.list);
        waitUntil("topics", 0, () -> rowOf(list, "Health") >= 0);
        // A plain item click on a topic opens its sub-topics, and the header repeats the topic's
        // name.
        shadowOf(list).performItemClick(rowOf(list, "Health"));
        Intent next = shadowOf(topics).getNextStartedActivity();
        ChatSubTopicsActivity subs = Robolectric.buildActivity(ChatSubTopicsActivity.class, next).setup().get();
        assertEquals("Health", ((TextView) subs.findViewById(R.id.tvTitleHeader)).getText().toString());
        ListView subList = subs.findViewById(R.id.list);
        waitUntil("sub-topics", 0, () -> subList.getAdapter().getCount() == 2);
        // Teething at position 1 confirms the order the two sub-topics are listed in, not just
        // their presence.
        assertEquals(1, rowOf(subList, "Teething"));

        // edit Vaccinations
        subList.getAdapter().getView(rowOf(subList, "Vaccinations"), null, subList).findViewById(R.id.ibEdit).performClick();
        EditTopicActivity edit = Robolectric.buildActivity(EditTopicActivity.class, shadowOf(subs).getNextStartedActivity()).setup().get();
        assertEquals("Schedules and reactions", ((EditText) edit.findViewById(R.id.etDescription)).getText().toString());
        ((EditText) edit.findViewById(R.id.etName)).setText("Vaccines");
        edit.findViewById(R.id.ibOk).performClick();
        // The rename counts as saved once the server has a row under the new name, with its
        // description unchanged.
        waitUntil("renamed", 0, () -> topic("Vaccines") != null);
        assertEquals("Schedules and reactions", topic("Vaccines").get("description"));

        // create one: it opens its chat
        subs.findViewById(R.id.fab).performClick();
        EditTopicActivity create = Robolectric.buildActivity(EditTopicActivity.class, shadowOf(subs).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.etName)).setText("Doctors");
        ((EditText) create.findViewById(R.id.etDescription)).setText("Which one to choose");
        create.findViewById(R.id.ibOk).performClick();
        // the click returns at once; the chat opens when the server's reply arrives
        assertEquals(null, shadowOf(create).peekNextStartedActivity());
        waitUntil("chat opened", 0, () -> shadowOf(create).peekNextStartedActivity() != null);
        assertTrue(create.isFinishing());
        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat receives the server's id of the new topic as a string extra named id_topic.
        assertEquals(String.valueOf(topic("Doctors").get("id")), chat.getStringExtra("id_topic"));
        // Server ids come back as Long, hence 4L here and 3L in the move check below.
        assertEquals(4L, topic("Doctors").get("id_parent"));

        // move Teething to Sleep, picked in the topics screen
        subList.getAdapter().getView(rowOf(subList, "Teething"), null, subList).findViewById(R.id.ibMove).performClick();
        // The move starts the topics screen for a result. The picker is built from that intent,
        // and its item click finishes it rather than opening sub-topics.
        Intent pick = shadowOf(subs).getNextStartedActivityForResult().intent;
        ChatTopicsActivity picker = Robolectric.buildActivity(ChatTopicsActivity.class, pick).setup().get();
        ListView pickList = picker.findViewById(R.id.list);
        waitUntil("targets", 0, () -> rowOf(pickList, "Sleep") >= 0);
        shadowOf(pickList).performItemClick(rowOf(pickList, "Sleep"));
        assertTrue(picker.isFinishing());
        // The picker's result intent is handed to subs by hand with receiveResult, as
        // onActivityResult would receive it.
        shadowOf(subs).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil("moved", 0, () -> (Long) topic("Teething").get("id_parent") == 3L);

        // delete Vaccines after the confirmation
        subs.onResume();
        // Waits for both conditions together: the renamed row is listed and the moved one is gone.
        waitUntil("reloaded", 0, () -> rowOf(subList, "Vaccines") >= 0 && rowOf(subList, "Teething") < 0);
        subList.getAdapter().getView(rowOf(subList, "Vaccines"), null, subList).findViewById(R.id.ibDelete).performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(subs.getString(R.string.confirm_delete_record), shadowOf(confirm).getMessage().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting marks the server row with del = 1 rather than removing it, so topic still finds
        // it; the screen no longer lists it.
        waitUntil("deleted", 0, () -> (Long) topic("Vaccines").get("del") == 1L);
        assertEquals(-1, rowOf(subList, "Vaccines"));
    }
}
