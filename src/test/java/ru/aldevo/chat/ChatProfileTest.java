/*
 * Runs the chat profile screens against the server: loading and saving one's own profile, choosing
 * a square avatar that is cropped and uploaded while the screen stays responsive, leaving before
 * the profile arrives, and another writer's profile with her children and photos, which she can
 * hide. Profile data is checked on both sides: in the screen's views and in the server's stored
 * user info and message rows. The helpers write blank JPEG pictures, take the object the server
 * locks each call on, and tap a photo with real touch events. ChatMessagesTest also uses picture
 * and firstPhoto.
 */
package ru.aldevo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import ru.aldevo.aldevo.R;
import ru.aldevo.images.ImageChooserActivity;
import ru.aldevo.images.SlideshowDialogActivity;
import ru.aldevo.model.SlideshowImage;
import ru.aldevo.sync.FileUploadTask;
import ru.aldevo.testing.AppTest;
import ru.aldevo.util.AppHelper;
import server.AppServer;

public class ChatProfileTest extends AppTest {

    static File picture(String name) throws Exception {
        // The file goes into the app's cache directory and is overwritten when the name repeats.
        File file = new File(app().getCacheDir(), name);
        // An 800x600 blank bitmap, saved as JPEG at quality 90, is enough for crop and upload
        // checks.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void ownProfileLoadsSavesAndTakesACroppedAvatar() throws Exception {
        server();
        AppHelper.saveAccount(app(), "anna@example.com");
        ChatTopicsActivity topics = Robolectric.buildActivity(ChatTopicsActivity.class, new Intent(app(), ChatTopicsActivity.class)).setup().get();
        // The settings menu item of the topics screen starts UserActivity, and that Intent is
        // reused below.
        shadowOf(topics).clickMenuItem(R.id.settings);
        Intent next = shadowOf(topics).getNextStartedActivity();
        UserActivity screen = Robolectric.buildActivity(UserActivity.class, next).setup().get();
        EditText nick = screen.findViewById(R.id.etNick);
        // The profile arrives after setup, so the test waits for the nick before reading the
        // fields.
        waitUntil("profile", 0, () -> nick.getText().length() > 0);
        assertEquals("Anna", nick.getText().toString());
        assertEquals("Moscow", ((EditText) screen.findViewById(R.id.etLocality)).getText().toString());
        // The birthday is shown as day.month.year, but saved as 1992-04-12, so the screen converts
        // it both ways.
        assertEquals("12.04.1992", ((TextView) screen.findViewById(R.id.etBirthday)).getText().toString());

        nick.setText("Annie");
        ((CheckBox) screen.findViewById(R.id.cbOnlyMyNotify)).setChecked(true);
        // Home finishes the screen and sends the edited profile. The test waits for the new nick
        // on the server.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        waitUntil("saved", 0, () -> "Annie".equals(server().getUserInfo("anna@example.com").get("nick")));
        Map<String, String> saved = server().getUserInfo("anna@example.com");
        assertEquals("1992-04-12", saved.get("birthday"));
        assertEquals("Moscow", saved.get("locality"));
        assertEquals("1", saved.get("is_only_my_notify"));
        assertEquals("1", saved.get("is_show_children_names")); // as loaded

        // the avatar: picked, cropped to a square, uploaded and shown
        screen = Robolectric.buildActivity(UserActivity.class, next).setup().get();
        View avatarButton = screen.findViewById(R.id.ivAvatar);
        // The test waits for the avatar's click listener before tapping it.
        waitUntil("profile", 0, avatarButton::hasOnClickListeners);
        avatarButton.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser's file result leads the screen on to the UCrop screen.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("file", picture("big.jpg").getPath()));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The ratio X divided by Y must be exactly 1, a square, capped at 512 pixels wide.
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        assertEquals(512, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // The cropper finishes at once and holds its result code and Intent.
        assertTrue(cropper.isFinishing());
        File stored = server().getDataDir().resolve("images/avatars/anna@example.com.jpg").toFile();
        // the upload goes on while the screen takes input: the result returns with the server still busy
        Object busy = serverLock();
        // While this thread holds the lock, the server cannot store anything. receiveResult must
        // still return, and the file must not exist yet.
        synchronized (busy) {
            shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            assertFalse(stored.exists());
        }
        // The cropped output's size is read from the output URI UCrop was given. The stored file
        // must reach that exact length, so the whole crop was uploaded.
        long cropped = new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath()).length();
        waitUntil("avatar stored", 0, () -> stored.length() == cropped);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stored.getPath(), size);
        // Decoding bounds only, the 800x600 picture must come out as a 512x512 square.
        assertEquals("512x512", size.outWidth + "x" + size.outHeight);
        ImageView avatar = screen.findViewById(R.id.ivAvatar);
        waitUntil("avatar shown", 50, () -> avatar.getDrawable() != null);
    }

    /** What the stand-in server synchronizes each call on; held, it keeps the server busy. */
    static Object serverLock() throws Exception {
        // Reads AppServer's private field "api" by reflection and returns what it holds.
        java.lang.reflect.Field api = AppServer.class.getDeclaredField("api");
        api.setAccessible(true);
        return api.get(server());
    }

    @Test
    public void theProfileScreenOpensBeforeTheProfileArrivesAndLeavingThenKeepsIt() throws Exception {
        server();
        AppHelper.saveAccount(app(), "olga@example.com");
        Intent intent = new Intent(app(), UserActivity.class);
        // create() alone runs onCreate without start or resume.
        UserActivity early = Robolectric.buildActivity(UserActivity.class, intent).create().get();
        // onCreate has returned with the profile still on its way
        assertEquals("", ((EditText) early.findViewById(R.id.etNick)).getText().toString());
        // Back before it arrives sends nothing: the stored profile stays
        early.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(early.isFinishing());
        // A second screen shows the server's stored values, and the unchanged nick on the server
        // proves Back sent nothing.
        UserActivity again = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        TextView birthday = again.findViewById(R.id.etBirthday);
        waitUntil("profile", 0, birthday::hasOnClickListeners);
        assertEquals("Olga", ((EditText) again.findViewById(R.id.etNick)).getText().toString());
        assertEquals("Kazan", ((EditText) again.findViewById(R.id.etLocality)).getText().toString());
        assertEquals("30.09.1990", birthday.getText().toString());
        assertEquals("Olga", server().getUserInfo("olga@example.com").get("nick"));
    }

    @Test
    public void anotherWritersProfileShowsHerChildrenAndPhotosUnlessSheHidesThem() throws Exception {
        server();
        AppHelper.saveAccount(app(), "anna@example.com");
        // A plain activity is enough as the context for FileUploadTask. get() blocks until the
        // upload's answer, which must be "success".
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // The upload URL carries the chat message fields, so the photo is stored as a message in
        // topic 21 with that text.
        String upload = server().getBaseUrl() + "images/chat/upload_file.php?account=olga@example.com&id_topic=12&id_parent=0&message=Our%20crib";
        assertEquals("success", new FileUploadTask(any, picture("crib.jpg").getPath(), upload, "crib.jpg").execute().get());

        // as ChatAdapter opens it from Olga's avatar
        int olga = server().getUserId("olga@example.com");
        // The extras are the avatar URL, the title, the user id as a String and the topic as an
        // int.
        Intent intent = new Intent(app(), ChatUserActivity.class).putExtra("image_url", server().getBaseUrl() + "images/avatars/olga@example.com.jpg")
                .putExtra("title", "Olga").putExtra("id_user", String.valueOf(olga)).putExtra("id_topic", 21);
        // The controller is kept so onCreate can be checked before start, postCreate, resume and
        // visible run.
        org.robolectric.android.controller.ActivityController<ChatUserActivity> opening = Robolectric.buildActivity(ChatUserActivity.class, intent).create();
        ChatUserActivity screen = opening.get();
        TextView nick = screen.findViewById(R.id.tvNick);
        assertEquals("", nick.getText().toString()); // onCreate returns before the user's info arrives
        opening.start().postCreate(null).resume().visible();
        waitUntil("user info", 0, () -> nick.getText().length() > 0);
        assertEquals("Olga", nick.getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tvBirth)).getText().toString().endsWith("30.09.1990"));
        assertTrue(((TextView) screen.findViewById(R.id.tvLocality)).getText().toString().endsWith("Kazan"));
        View kids = screen.findViewById(R.id.rlChildren);
        // Children show as tagged images: the first is visible and the second hidden, so the
        // profile shows one child.
        assertEquals(View.VISIBLE, kids.findViewWithTag("ivKid1").getVisibility());
        assertEquals(View.GONE, kids.findViewWithTag("ivKid2").getVisibility());

        Intent slideshow = firstPhoto(screen);
        assertEquals(SlideshowDialogActivity.class.getName(), slideshow.getComponent().getClassName());
        // The slideshow gets the photos as a serializable list under "images" inside the "bundle"
        // extra.
        @SuppressWarnings("unchecked") ArrayList<SlideshowImage> shown = (ArrayList<SlideshowImage>) slideshow.getBundleExtra("bundle").getSerializable("images");
        assertTrue(shown.stream().anyMatch(p -> "Our crib".equals(p.getText())));
        SlideshowDialogActivity slides = Robolectric.buildActivity(SlideshowDialogActivity.class, slideshow).setup().get();
        assertEquals(View.GONE, slides.findViewById(R.id.ivHidden).getVisibility()); // not hers to hide

        // Olga hides it in the slideshow of her own profile: Anna no longer gets it
        AppHelper.saveAccount(app(), "olga@example.com");
        // The same Intent, with the profile owner's account now saved, opens her own profile,
        // where the hide button shows.
        slides = Robolectric.buildActivity(SlideshowDialogActivity.class, firstPhoto(Robolectric.buildActivity(ChatUserActivity.class, intent).setup().get())).setup().get();
        assertEquals(View.VISIBLE, slides.findViewById(R.id.ivHidden).getVisibility());
        slides.findViewById(R.id.ivHidden).performClick();
        // Hiding sets is_hidden to 1 on the photo's message row.
        waitUntil("hidden", 0, () -> (Long) ChatMessagesTest.message("Our crib").get("is_hidden") == 1L);
        // Once hidden, the photo list the server returns to the other account no longer contains
        // it.
        assertFalse(ChatMessagesTest.call("get_chat_photos.php?account=anna@example.com&id_topic=21&id_user=" + olga).contains("crib"));
    }

    /** Taps the first photo of a profile, as a person does; the Intent it starts. */
    static Intent firstPhoto(ChatUserActivity screen) throws Exception {
        RecyclerView photos = screen.findViewById(R.id.recycler_view);
        // Waits until the adapter has a photo and at least one child view is laid out, because the
        // tap needs real coordinates.
        waitUntil("photos", 0, () -> photos.getAdapter() != null && photos.getAdapter().getItemCount() >= 1 && photos.getChildCount() >= 1);
        View first = photos.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // One pixel inside the first child's top-left corner, so the touch lands on that child.
        float x = first.getLeft() + 1, y = first.getTop() + 1;
        photos.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN followed 10 ms later by an UP at the same point is handled by the RecyclerView as
        // a tap.
        photos.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Returns the Intent the tap started, or null when none was started.
        return shadowOf(screen).getNextStartedActivity();
    }
}
