/*
 * Runs the chat screens against the server: reading and marking messages seen, liking, copying,
 * replying, editing, deleting, opening a writer's profile, banning, link previews, sent pictures,
 * reused list rows and refused sends. Screens are reached as the app reaches them: a sub-topics
 * screen is built from its Intent extras, and its row click starts ChatActivity. Results are
 * checked both in the list adapter and in the server's chat_messages rows. The static helpers are
 * shared with ChatTopicsTest and ChatProfileTest, and the @After method lifts the one ban a test
 * here leaves behind.
 */
package ru.aldevo.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.aldevo.chat.ChatTopicsTest.rowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import ru.aldevo.aldevo.R;
import ru.aldevo.model.ChatMessage;
import ru.aldevo.sync.ChatMessageEditSender;
import ru.aldevo.testing.AppTest;
import ru.aldevo.util.AppHelper;

public class ChatMessagesTest extends AppTest {

    /** The chat of a sub-topic of Feeding, opened from its row as the sub-topics screen opens it. */
    static ChatActivity chat(ChatSubTopicsActivity subs, String name) throws Exception {
        ListView subList = subs.findViewById(R.id.list);
        // The sub-topics load after setup, so the row is awaited before it is clicked.
        waitUntil("sub-topics", 0, () -> rowOf(subList, name) >= 0);
        shadowOf(subList).performItemClick(rowOf(subList, name));
        Intent next = shadowOf(subs).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, next).setup().get();
    }

    static ChatSubTopicsActivity subTopics(String id, String name) {
        // The parent topic is passed as id_parent and name_parent extras, as the topics screen
        // passes them.
        Intent intent = new Intent(app(), ChatSubTopicsActivity.class).putExtra("id_parent", id).putExtra("name_parent", name);
        return Robolectric.buildActivity(ChatSubTopicsActivity.class, intent).setup().get();
    }

    static View row(ListView list, int position) {
        // Passing no convertView makes the adapter build and bind a fresh row on every call.
        // Assertions therefore see the item's current state, not a row drawn earlier.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row) {
        return ((TextView) row.findViewById(R.id.tvMessage)).getText().toString();
    }

    static Map<String, Object> message(String text) {
        // Scans every chat_messages row on the server for an exact text match. It returns the
        // first match, or null when none exists.
        for (Map<String, Object> m : server().getRows("chat_messages", null)) if (text.equals(m.get("message"))) return m;
        return null;
    }

    static String call(String query) throws Exception {
        // A GET on a path relative to the server's base URL, returning the body as UTF-8. The
        // caller encodes the query, for example a space as %20.
        try (InputStream in = new URL(server().getBaseUrl() + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The list position of the message with this text; -1 when it isn't there. */
    static int position(ListView list, String text) {
        // The adapter is checked on every pass, so the result is -1 while the list has no adapter
        // yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (text.equals(((ChatMessage) list.getAdapter().getItem(i)).getMessage())) return i;
        return -1;
    }

    static int unread(String account, String topic) throws Exception {
        // The topics come as a JSON array under "message". The named topic's count_unread is
        // returned, or -1 when no topic has that name.
        JSONArray topics = new JSONObject(call("get_chat_topics.php?account=" + account)).getJSONArray("message");
        for (int i = 0; i < topics.length(); i++)
            if (topic.equals(topics.getJSONObject(i).getString("name"))) return topics.getJSONObject(i).getInt("count_unread");
        return -1;
    }

    @Test
    public void writerReadsSendsRepliesLikesCopiesEditsAndDeletes() throws Exception {
        server();
        AppHelper.saveAccount(app(), "anna@example.com");
        // Two unread messages wait in this topic before the screen is opened.
        assertEquals(2, unread("anna@example.com", "Feeding"));
        ChatActivity screen = chat(subTopics("2", "Feeding"), "Breastfeeding");
        ListView list = screen.findViewById(R.id.list);
        waitUntil("messages", 0, () -> list.getAdapter().getCount() == 2);
        assertEquals("Breastfeeding", ((TextView) screen.findViewById(R.id.tvTitleHeader)).getText().toString());
        assertEquals("How often do you feed at night at 2 months?", text(row(list, 0)));
        assertEquals("Twice a night for us, around 1 and 4 o'clock.", text(row(list, 1)));
        // what was seen is marked: only Olga's message in First solid foods stays unread
        waitUntil("seen", 0, () -> { try { return unread("anna@example.com", "Feeding") == 1; } catch (Exception e) { return false; } });

        // The like is stored on the server as the account being added to the message's likes list.
        row(list, 1).findViewById(R.id.ibHeart).performClick();
        waitUntil("liked", 0, () -> ((List<?>) message("Twice a night for us, around 1 and 4 o'clock.").get("likes")).contains("anna@example.com"));
        row(list, 1).findViewById(R.id.ibCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Twice a night for us, around 1 and 4 o'clock.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The edit button is hidden on another writer's message.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ibEdit).getVisibility());

        // a reply to Olga's message
        row(list, 1).findViewById(R.id.ibReply).performClick();
        EditText input = screen.findViewById(R.id.etMessage);
        // A reply prefills the input with the writer's name and ", ".
        assertEquals("Olga, ", input.getText().toString());
        input.append("thank you");
        screen.findViewById(R.id.ibSend).performClick();
        waitUntil("reply sent", 0, () -> message("Olga, thank you") != null);
        // The reply's id_parent is the replied message's id, and the server row holds it as a
        // Long, hence 2L.
        assertEquals(2L, message("Olga, thank you").get("id_parent"));
        // After sending, the list reloads to three messages and the input is cleared.
        waitUntil("reloaded", 0, () -> list.getAdapter().getCount() == 3 && input.getText().length() == 0);

        // own message: edit, then delete
        row(list, 0).findViewById(R.id.ibEdit).performClick();
        // Tapping edit loads the own message into the input. setText replaces it, so the send goes
        // out as an edit.
        input.setText("How often do you feed at night at 3 months?");
        screen.findViewById(R.id.ibSend).performClick();
        waitUntil("edited", 0, () -> message("How often do you feed at night at 3 months?") != null);
        waitUntil("shown edited", 0, () -> "How often do you feed at night at 3 months?".equals(text(row(list, 0))));
        row(list, 0).findViewById(R.id.ibDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion only sets del to 1, so message() still finds the row by its text.
        waitUntil("deleted", 0, () -> (Long) message("How often do you feed at night at 3 months?").get("del") == 1L);
        // The deleted message drops out of the list, leaving two.
        waitUntil("removed", 0, () -> list.getAdapter().getCount() == 2);

        // the writer's avatar opens her profile
        row(list, 0).findViewById(R.id.ivAvatar).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatUserActivity.class.getName(), profile.getComponent().getClassName());
        // id_user is the writer's numeric id, sent as a String.
        assertEquals(String.valueOf(server().getUserId("olga@example.com")), profile.getStringExtra("id_user"));
    }

    @Test
    public void adminBansAWriterLinksGetAPreviewAndPicturesOpenInTheSlideshow() throws Exception {
        // The admin account is taken on; only an admin row offers the ban button used below.
        ChatTopicsTest.topicsOf("admin@example.com");
        java.nio.file.Path page = server().getDataDir().resolve("images/chat/page.jpg");
        java.nio.file.Files.createDirectories(page.getParent());
        // The picture is put into the server's data directory so the link points to an image the
        // server really serves.
        java.nio.file.Files.copy(ChatProfileTest.picture("page.jpg").toPath(), page);
        // the app finds links with Patterns.WEB_URL, which wants a dotted host
        String link = server().getBaseUrl().replace("localhost", "127.0.0.1") + "images/chat/page.jpg";
        // The message is written straight through the server's API as the other writer, in
        // sub-topic 11.
        call("reg_message.php?account=olga@example.com&id_topic=11&id_parent=0&message=See%20" + link);
        ChatActivity screen = chat(subTopics("1", "Pregnancy and birth"), "Preparing for birth");
        ListView list = screen.findViewById(R.id.list);
        waitUntil("messages", 0, () -> list.getAdapter().getCount() == 1);
        row(list, 0); // binding the row fetches the preview
        ChatMessage linked = (ChatMessage) list.getAdapter().getItem(0);
        // The preview arrives after binding. For a link to an image, both the link URL and the
        // preview image URL equal the link itself.
        waitUntil("preview", 0, () -> link.equals(linked.getLinkUrl()));
        assertEquals(link, linked.getLinkImageUrl());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.llPost).getVisibility());

        // a picture sent to the chat opens in the slideshow
        screen.findViewById(R.id.ibPhoto).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser's answer gives a file path and a description, as ImageChooserActivity
        // returns them.
        shadowOf(screen).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().putExtra("file", ChatProfileTest.picture("ours.jpg").getPath()).putExtra("description", "Our bag"));
        waitUntil("picture sent", 0, () -> list.getAdapter().getCount() == 2);
        row(list, 1).findViewById(R.id.ivSrc).performClick();
        Intent slideshow = shadowOf(screen).getNextStartedActivity();
        assertEquals(ru.aldevo.images.SlideshowDialogActivity.class.getName(), slideshow.getComponent().getClassName());
        // Setting up the slideshow with that Intent checks that it opens.
        Robolectric.buildActivity(ru.aldevo.images.SlideshowDialogActivity.class, slideshow).setup();

        row(list, 0).findViewById(R.id.ibBan).performClick();
        // The ban is stored on the server for the message's writer.
        waitUntil("banned", 0, () -> server().isBanned("olga@example.com"));
        call("reg_message.php?account=olga@example.com&id_topic=11&id_parent=0&message=Still%20here");
        // Once banned, the writer's new message is not stored.
        assertEquals(null, message("Still here"));
    }

    @Test
    public void linkPreviewsStayInTheirOwnRowAndALinkedPageWithoutPictureShowsNone() throws Exception {
        server();
        AppHelper.saveAccount(app(), "anna@example.com");
        java.nio.file.Path cot = server().getDataDir().resolve("images/chat/cot.jpg");
        java.nio.file.Files.createDirectories(cot.getParent());
        // REPLACE_EXISTING keeps the copy from throwing when the file is already in place.
        java.nio.file.Files.copy(ChatProfileTest.picture("cot.jpg").toPath(), cot, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        String base = server().getBaseUrl().replace("localhost", "127.0.0.1");
        String picture = base + "images/chat/cot.jpg";
        call("reg_message.php?account=olga@example.com&id_topic=12&id_parent=0&message=Our%20cot%20" + picture);
        // a page that has no picture, and Anna's answer to it
        String read = new JSONObject(call("reg_message.php?account=olga@example.com&id_topic=12&id_parent=0&message=Read%20"
                + base + "get_norms.php")).getString("id");
        // The answer is linked to that message through id_parent.
        call("reg_message.php?account=anna@example.com&id_topic=12&id_parent=" + read + "&message=Olga,%20thanks");
        ChatActivity screen = chat(subTopics("1", "Pregnancy and birth"), "First days at home");
        ListView list = screen.findViewById(R.id.list);
        waitUntil("messages", 0, () -> position(list, "Olga, thanks") >= 0);
        ChatMessage cotMessage = (ChatMessage) list.getAdapter().getItem(position(list, "Our cot " + picture));

        // the cot's row is reused for the answer before the cot's preview arrives
        View row = row(list, position(list, "Our cot " + picture));
        // The cot's row is passed as convertView to bind the answer. The answer has a parent, so
        // the parent block must show.
        list.getAdapter().getView(position(list, "Olga, thanks"), row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.llMessageParent).getVisibility());
        // Sets the leftover state a reused row can carry.
        row.findViewById(R.id.ivSrcParent).setVisibility(View.VISIBLE); // as a row that showed a parent's picture
        // Waits for the cot's preview to arrive while the reused row hides the parent picture.
        waitUntil("previews", 0, () -> picture.equals(cotMessage.getLinkUrl()) && row.findViewById(R.id.ivSrcParent).getVisibility() == View.GONE);
        assertEquals("thanks", text(row));
        // The row shows the answer's text and no post host: the cot's late preview did not land in
        // it.
        assertEquals("", ((TextView) row.findViewById(R.id.post_host)).getText().toString());
    }

    @Test
    public void aMessageOrEditTheServerRefusesIsReportedAsNotSent() throws Exception {
        server();
        // A banned account makes the server refuse what it sends.
        server().setBanned("bea@example.com", true);
        AppHelper.saveAccount(app(), "bea@example.com");
        ChatActivity screen = chat(subTopics("1", "Pregnancy and birth"), "First days at home");
        String error = screen.getString(R.string.check_internet_connection);
        // Toasts are counted before sending, so the wait ends only on a new toast.
        int toasts = ShadowToast.shownToastCount();
        EditText input = screen.findViewById(R.id.etMessage);
        input.setText("Is anyone up?");
        screen.findViewById(R.id.ibSend).performClick();
        waitUntil("refusal reported", 0, () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // The refused text stays in the input, so it is not lost.
        assertEquals("Is anyone up?", input.getText().toString());

        // an edit of another writer's message
        int before = ShadowToast.shownToastCount();
        // ChatMessageEditSender is called directly to edit another writer's message. The server
        // refuses it, and the same toast follows.
        new ChatMessageEditSender(String.valueOf(message("Twice a night for us, around 1 and 4 o'clock.").get("id")), "Edited").send(screen);
        waitUntil("edit refusal reported", 0, () -> ShadowToast.shownToastCount() > before);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(null, message("Edited"));
    }

    @After
    public void unban() {
        server().setBanned("olga@example.com", false);
    }
}
