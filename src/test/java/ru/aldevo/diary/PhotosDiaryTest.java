/*
 * These Robolectric tests cover the photo diary. A photo is added through ImageChooserActivity
 * from the gallery or the camera, and the chooser's result is handed back to DiaryPhotosActivity,
 * which stores the photo locally and uploads it. Photos are edited and deleted from the row menu,
 * and the slideshow is swiped, pinch-zoomed and shared. Test images are small blank PNGs written
 * with ImageIO. Checks poll with waitUntil, both for uploads and for images loaded by Picasso,
 * which finish off the main thread.
 */
package ru.aldevo.diary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.images.ExtendedViewPager;
import ru.aldevo.images.ImageChooserActivity;
import ru.aldevo.images.SlideshowDialogActivity;
import ru.aldevo.images.ZoomImageView;
import ru.aldevo.testing.AppTest;

public class PhotosDiaryTest extends AppTest {
    /** The stand-in server lives for the whole JVM: each test has its own account there. */
    private final String ACCOUNT = "photos" + System.nanoTime() + "@test";

    /**
     * A new BufferedImage has all pixels zero, so this writes a black w by h PNG and returns the
     * file for chaining.
     */
    private static File png(File file, int w, int h) throws Exception {
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * A PicassoDrawable in the view means Picasso has finished setting the image there.
     */
    private static boolean fromPicasso(ImageView view) {
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    private Map<String, Object> serverPhoto() {
        return server().getRows("photos", ACCOUNT).get(0);
    }

    /** The chooser's result, handed back to the photo screen that started it. */
    private static void returnResult(DiaryPhotosActivity photos, ShadowActivity.IntentForResult started, Activity chooser) {
        // Delivers the chooser's result code and data to the photo screen as the result of the
        // request that started the chooser.
        shadowOf(photos).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    private static String mainPhotoPath(String child) {
        // Opens its own BabyDatabase to read the child's main photo path as stored.
        BabyDatabase db = new BabyDatabase(app());
        db.open();
        return db.getMainPhotoPath(child);
    }

    private static String localPhoto(String column) {
        // Reads the column from the first local photo row. The tests call it while only one photo
        // exists.
        return query("select " + column + " from photos");
    }

    @Test
    public void aGalleryPhotoIsSavedAsMainUploadedAndShownFromTheServer() throws Exception {
        String child = addChild(ACCOUNT, "2025-01-10", 0, true);
        File picked = png(new File(app().getCacheDir(), "picked.png"), 40, 30);
        // Calendar months count from zero, so month 2 is March. The chooser prefills the date from
        // this modification time, giving 04.03.2025.
        picked.setLastModified(new java.util.GregorianCalendar(2025, 2, 4, 12, 0).getTimeInMillis());
        DiaryPhotosActivity photos = Robolectric.buildActivity(DiaryPhotosActivity.class).setup().get();

        photos.findViewById(R.id.btnAdd).performClick();
        ShadowActivity.IntentForResult started = shadowOf(photos).getNextStartedActivityForResult();
        // The chooser is built from the intent the photo screen started, so it sees the same
        // extras.
        ImageChooserActivity chooser = Robolectric.buildActivity(ImageChooserActivity.class, started.intent).setup().get();
        chooser.findViewById(R.id.btnChoosePhoto).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Simulates the gallery returning a file URI for the picked PNG.
        shadowOf(chooser).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The chooser loads the picked image in the background and shows Ok only when it is ready.
        waitUntil("timed out", 50, () -> chooser.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE);
        assertEquals("04.03.2025", ((EditText) chooser.findViewById(R.id.edittext_date)).getText().toString());
        ((EditText) chooser.findViewById(R.id.edittext_description)).setText("First smile");
        // Ticks the main-photo box, later seen as is_main "1" on the server.
        chooser.findViewById(R.id.cbMain).performClick();
        chooser.findViewById(R.id.btnOk).performClick();
        returnResult(photos, started, chooser);

        // Waits for both the server row and the local date_edit that marks the sync as done.
        waitUntil("timed out", 50, () -> server().getRows("photos", ACCOUNT).size() == 1 && localPhoto("date_edit") != null);
        Map<String, Object> row = serverPhoto();
        // The date shown as dd.MM.yyyy is uploaded as yyyy-MM-dd.
        assertEquals("2025-03-04", row.get("date"));
        assertEquals("First smile", row.get("description"));
        assertEquals("1", row.get("is_main"));
        assertEquals(String.valueOf(server().getRows("children", ACCOUNT).get(0).get("id")), row.get("id_children"));
        // The server stores the image under its row id with a .jpg name, whatever the picked
        // file's format.
        String name = row.get("id") + ".jpg";
        // The uploaded bytes are identical to the picked PNG, so the file is sent unchanged.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(server().getDataDir().resolve("images/diary_photos/" + name)));
        // The local path now ends with the server file name.
        assertTrue(localPhoto("path").endsWith("/" + name));

        ListView list = photos.findViewById(R.id.list);
        // Waits until the single row is laid out and its image has been loaded by Picasso.
        waitUntil("timed out", 50, () -> list.getChildCount() == 1 && fromPicasso(list.getChildAt(0).findViewById(R.id.ivPhoto)));
        View item = list.getChildAt(0);
        assertEquals(photos.getString(R.string.description) + ": First smile", ((TextView) item.findViewById(R.id.textDescription)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.ivMain).getVisibility());

        // The child's main photo path becomes the image's URL on the server.
        assertEquals(server().getBaseUrl() + "images/diary_photos/" + name, mainPhotoPath(child));
        waitUntil("timed out", 50, () -> fromPicasso(photos.findViewById(R.id.circle_image)));

        // another main photo: the server too holds only one main
        photos.insertPhoto(png(new File(app().getFilesDir(), "second.png"), 20, 20).getPath(), "2025-04-01", "Second", 1);
        // Adding a second main photo clears is_main on the first server row.
        waitUntil("timed out", 50, () -> server().getRows("photos", ACCOUNT).size() == 2 && "0".equals(serverPhoto().get("is_main")));
    }

    @Test
    public void aPhotoIsEditedAndDeletedFromItsMenu() throws Exception {
        addChild(ACCOUNT, "2025-01-10", 0, true);
        File file = png(new File(app().getFilesDir(), "old.jpg"), 20, 20);
        DiaryPhotosActivity photos = Robolectric.buildActivity(DiaryPhotosActivity.class).setup().get();
        // Inserted with is_main 0, not as the main photo.
        photos.insertPhoto(file.getPath(), "2025-02-01", "Bath", 0);
        waitUntil("timed out", 50, () -> localPhoto("date_edit") != null);
        ListView list = photos.findViewById(R.id.list);
        waitUntil("timed out", 50, () -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.ivMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Chooses Edit on the row menu, which starts the chooser for a result with the photo's
        // data.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit_item));
        ShadowActivity.IntentForResult started = shadowOf(photos).getNextStartedActivityForResult();
        ImageChooserActivity chooser = Robolectric.buildActivity(ImageChooserActivity.class, started.intent).setup().get();
        // The stored 2025-02-01 comes back prefilled as 01.02.2025.
        assertEquals("01.02.2025", ((EditText) chooser.findViewById(R.id.edittext_date)).getText().toString());
        EditText description = chooser.findViewById(R.id.edittext_description);
        assertEquals("Bath", description.getText().toString());
        description.setText("Evening bath");
        chooser.findViewById(R.id.btnOk).performClick();
        returnResult(photos, started, chooser);
        waitUntil("timed out", 50, () -> "Evening bath".equals(serverPhoto().get("description")) && localPhoto("date_edit") != null);
        // The edit updated the existing server row instead of adding one.
        assertEquals(1, server().getRows("photos", ACCOUNT).size());

        waitUntil("timed out", 50, () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.ivMenu).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_item));
        // Delete first asks for confirmation in a dialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("timed out", 50, () -> "1".equals(serverPhoto().get("del")) && localPhoto("date_edit") != null);
        // With its only photo deleted, the list has no adapter.
        assertNull(list.getAdapter());
    }

    @Test
    public void theSlideshowSwipesZoomsAndShares() throws Exception {
        String child = addChild(ACCOUNT, "2025-01-10", 0, true);
        BabyDatabase db = new BabyDatabase(app());
        db.open();
        // Writes the images where the server serves diary photos, so each row's id_server names
        // its file: 901.jpg and 902.jpg.
        java.nio.file.Path served = Files.createDirectories(server().getDataDir().resolve("images/diary_photos"));
        for (int id = 901; id <= 902; id++) {
            png(served.resolve(id + ".jpg").toFile(), 40, 30);
            ContentValues cv = new ContentValues();
            cv.put("path", "");
            // The "data" column holds the date: 2025-03-01 for 901 and 2025-03-02 for 902.
            cv.put("data", "2025-03-0" + (id - 900));
            cv.put("description", "photo " + id);
            cv.put("id_children", child);
            cv.put("id_server", id);
            cv.put("date_edit", "2025-03-05 10:00:00");
            db.db.insert("photos", null, cv);
        }
        DiaryPhotosActivity photos = Robolectric.buildActivity(DiaryPhotosActivity.class).setup().get();
        ListView list = photos.findViewById(R.id.list);
        waitUntil("timed out", 50, () -> list.getChildCount() == 2);
        // Tapping row 0's image opens the slideshow with a plain startActivity.
        list.getChildAt(0).findViewById(R.id.ivPhoto).performClick();
        Intent started = shadowOf(photos).getNextStartedActivity();
        SlideshowDialogActivity slides = Robolectric.buildActivity(SlideshowDialogActivity.class, started).setup().get();
        TextView count = slides.findViewById(R.id.tvCount);
        // The slideshow starts on the first of two photos, which is row 0's photo 902.
        assertEquals("1 " + slides.getString(R.string.of) + " 2", count.getText().toString());
        assertEquals("photo 902", ((TextView) slides.findViewById(R.id.tvDescription)).getText().toString());

        ExtendedViewPager pager = slides.findViewById(R.id.viewpager);
        // The pager needs a width before it can be dragged.
        waitUntil("timed out", 50, () -> pager.getWidth() > 0);
        pager.beginFakeDrag();
        // Dragging left by 60% of the width passes the halfway point, so the pager settles on the
        // next page.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        waitUntil("timed out", 50, () -> pager.getCurrentItem() == 1);
        assertEquals("2 " + slides.getString(R.string.of) + " 2", count.getText().toString());
        assertEquals("photo 901", ((TextView) slides.findViewById(R.id.tvDescription)).getText().toString());

        // One-element array so the lambda can hand back the page it finds.
        ZoomImageView[] page = new ZoomImageView[1];
        waitUntil("timed out", 50, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View v = pager.getChildAt(i);
                // The current page's view sits at left = width × current index, for example 1 ×
                // width for the second page. It must also hold an image loaded by Picasso.
                if (v instanceof ZoomImageView && v.getLeft() == pager.getWidth() * pager.getCurrentItem() && fromPicasso((ImageView) v)) page[0] = (ZoomImageView) v;
            }
            return page[0] != null;
        });
        // At normal scale the image cannot scroll sideways.
        assertFalse(page[0].canScrollHorizontallyBy(1));
        // Spreads the fingers from 140 to 300 pixels apart, a zoom-in.
        pinch(page[0], 140, 220, 290, 300);
        // Once zoomed, the image can scroll sideways.
        assertTrue(page[0].canScrollHorizontallyBy(1));

        slides.findViewById(R.id.ivShare).performClick();
        Intent[] chooser = new Intent[1];
        // Share starts its chooser asynchronously, so the test polls for the started intent.
        waitUntil("timed out", 50, () -> (chooser[0] = shadowOf(slides).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream has the bytes of 901.jpg, the photo on the current page.
        assertArrayEquals(Files.readAllBytes(server().getDataDir().resolve("images/diary_photos/901.jpg")),
                slides.getContentResolver().openInputStream(stream).readAllBytes());
    }

    /** Two fingers on a line through the view's centre, spread from the first span through the others. */
    private static void pinch(View view, int... spans) {
        // Both fingers lift at the last span.
        int last = spans[spans.length - 1];
        view.dispatchTouchEvent(touch(view, MotionEvent.ACTION_DOWN, 1, spans[0]));
        // 0x100 puts pointer index 1 into the action through ACTION_POINTER_INDEX_SHIFT, which is
        // 8, so this is the second finger going down.
        view.dispatchTouchEvent(touch(view, MotionEvent.ACTION_POINTER_DOWN | 0x100, 2, spans[0]));
        // Moves through every span, the first included, so the gesture detector sees the distance
        // grow step by step.
        for (int span : spans) view.dispatchTouchEvent(touch(view, MotionEvent.ACTION_MOVE, 2, span));
        view.dispatchTouchEvent(touch(view, MotionEvent.ACTION_POINTER_UP | 0x100, 2, last));
        view.dispatchTouchEvent(touch(view, MotionEvent.ACTION_UP, 1, last));
    }

    private static MotionEvent touch(View view, int action, int pointers, int span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits half a span left of centre and finger 1 half a span right. For a
            // 400-pixel-wide view and a span of 140, they are at x = 130 and x = 270.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -span : span) / 2f;
            coords[i].y = view.getHeight() / 2f;
            coords[i].pressure = coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The precision, device and flag arguments are left
        // at 1 or 0, and the source is the touchscreen.
        return MotionEvent.obtain(now, now, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void aCameraPhotoIsKeptWhenTheChooserIsRebuiltMeanwhile() throws Exception {
        addChild(ACCOUNT, "2025-01-10", 0, false);
        // With the camera permission granted, the chooser can start the capture intent straight
        // away.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        DiaryPhotosActivity photos = Robolectric.buildActivity(DiaryPhotosActivity.class).setup().get();
        photos.findViewById(R.id.btnAdd).performClick();
        ShadowActivity.IntentForResult started = shadowOf(photos).getNextStartedActivityForResult();
        ActivityController<ImageChooserActivity> controller = Robolectric.buildActivity(ImageChooserActivity.class, started.intent).setup();
        controller.get().findViewById(R.id.btnMakePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File taken = png(new File(app().getCacheDir(), "taken.png"), 40, 30);
        // Reading the capture's EXTRA_OUTPUT URI now yields the PNG's bytes, as if the camera had
        // written there.
        shadowOf(app().getContentResolver()).registerInputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new FileInputStream(taken));

        // the camera app is in front while the chooser is rebuilt
        ImageChooserActivity chooser = controller.recreate().get();
        shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        waitUntil("timed out", 50, () -> chooser.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE);
        chooser.findViewById(R.id.btnOk).performClick();
        // The chooser returns the saved copy's path in the "file" extra, and its bytes must equal
        // the captured image.
        String file = shadowOf(chooser).getResultIntent().getStringExtra("file");
        assertArrayEquals(Files.readAllBytes(taken.toPath()), Files.readAllBytes(new File(file).toPath()));
    }

    @Test
    public void aRowShowsItsOwnPhotoWhenTheDateIsInAnotherForm() throws Exception {
        String child = addChild(ACCOUNT, "2025-01-10", 0, false);
        SQLiteDatabase db = db();
        // Two photos whose dates use different forms: yyyy-MM-dd and dd.MM.yyyy.
        for (String[] row : new String[][] {{"2025-03-02", "Bath"}, {"02.03.2025", "Walk"}}) {
            ContentValues cv = new ContentValues();
            cv.put("data", row[0]);
            cv.put("description", row[1]);
            cv.put("id_children", child);
            db.insert("photos", null, cv);
        }
        ListView list = Robolectric.buildActivity(DiaryPhotosActivity.class).setup().get().findViewById(R.id.list);
        // Binding row 1 into row 0's view checks that the adapter replaces the description instead
        // of keeping the old one.
        View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(app().getString(R.string.description) + ": Walk", ((TextView) recycled.findViewById(R.id.textDescription)).getText().toString());
    }
}
