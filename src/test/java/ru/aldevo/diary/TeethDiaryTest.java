package ru.aldevo.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.images.ImageLayout;
import ru.aldevo.sync.ChildSync;
import ru.aldevo.testing.AppTest;
import ru.aldevo.util.AppHelper;

public class TeethDiaryTest extends AppTest {
    /** The stand-in server lives for the whole JVM: each test has its own account there. */
    private final String ACCOUNT = "teeth" + System.nanoTime() + "@test";

    /** A main child born on the given day, stored as ChildrenActivity stores it and uploaded as its ChildSync does. */
    static String addMainChild(String account, String birthday) {
        server();
        AppHelper.saveAccount(app(), account);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "w10device");
        BabyDatabase db = new BabyDatabase(app());
        db.open();
        db.cleanup(); // the tables, as the app's first start makes them
        ContentValues cv = new ContentValues();
        cv.put("birthday", birthday);
        cv.put("name", "Ann");
        cv.put("sex", 0);
        cv.put("is_main", 1);
        db.db.insert("children", null, cv);
        new ChildSync().sync(app());
        return db.getMainChildId();
    }

    @After
    public void forgetAccount() throws Exception {
        resetAccount();
    }

    /** The account and device id that addMainChild leaves in AppHelper's static fields. */
    static void resetAccount() throws Exception {
        Field cache = AppHelper.class.getDeclaredField("accountCache");
        cache.setAccessible(true);
        cache.set(null, "");
        Field id = AppHelper.class.getDeclaredField("androidId");
        id.setAccessible(true);
        id.set(null, "");
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the fake clock moves on too, for delayed work (Picasso's batches, scrolling)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void aToothGetsItsDateAndNoteShowsTheAgeAndUploads() throws Exception {
        addMainChild(ACCOUNT, "2025-01-10");
        DiaryTeethActivity teeth = Robolectric.buildActivity(DiaryTeethActivity.class).setup().get();
        ImageLayout layout = teeth.findViewById(R.id.ilBackground);
        assertEquals(60, layout.findViewWithTag("i5").getLayoutParams().width);

        layout.findViewWithTag("i5").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(teeth.getResources().getStringArray(R.array.teeth)[5], ((TextView) dialog.findViewById(R.id.tvName)).getText().toString());
        dialog.findViewById(R.id.edittext_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 6, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.07.2025", ((EditText) dialog.findViewById(R.id.edittext_date)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edittext_notes)).setText("first one");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(150, layout.findViewWithTag("i5").getLayoutParams().width);
        TextView label = layout.findViewWithTag("5");
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("6" + teeth.getString(R.string.m), label.getText().toString());

        waitFor(() -> server().getRows("teeth", ACCOUNT).size() == 1);
        Map<String, Object> row = server().getRows("teeth", ACCOUNT).get(0);
        assertEquals("5", row.get("id_tooth"));
        assertEquals("2025-07-10", row.get("date"));
        assertEquals("first one", row.get("description"));
        List<Map<String, Object>> children = server().getRows("children", ACCOUNT);
        assertEquals(String.valueOf(children.get(0).get("id")), row.get("id_children"));

        label.performClick();
        assertEquals(teeth.getResources().getStringArray(R.array.teeth)[5] + "\n10.07.2025\nfirst one", ShadowToast.getTextOfLatestToast());

        teeth.findViewById(R.id.ibHelp).performClick();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.btnOk).performClick();
        assertFalse(help.isShowing());
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String localTeeth() {
        BabyDatabase db = new BabyDatabase(app());
        db.open();
        android.database.Cursor c = db.db.rawQuery("select group_concat(id || ':' || del || ':' || (date_edit is not null)) from teeth", null);
        c.moveToFirst();
        String rows = c.getString(0);
        c.close();
        db.close();
        return rows;
    }

    @Test
    public void aDeletedToothComesBackInItsOwnRow() throws Exception {
        addMainChild(ACCOUNT, "2025-01-10");
        DiaryTeethActivity teeth = Robolectric.buildActivity(DiaryTeethActivity.class).setup().get();
        View tooth = teeth.findViewById(R.id.ilBackground).findViewWithTag("i7");
        tooth.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "7:0:1".equals(localTeeth()));

        tooth.performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(60, tooth.getLayoutParams().width);
        waitFor(() -> "7:1:1".equals(localTeeth()));
        assertEquals("1", server().getRows("teeth", ACCOUNT).get(0).get("del"));

        tooth.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(150, tooth.getLayoutParams().width);
        waitFor(() -> "7:0:1".equals(localTeeth()));
        assertEquals(1, server().getRows("teeth", ACCOUNT).size());
        assertEquals("0", server().getRows("teeth", ACCOUNT).get(0).get("del"));
    }

    @Test
    public void unpaidVisitsRunOutThenOnlyRecordedTeethOpen() {
        String child = addMainChild(ACCOUNT, "2025-01-10");
        BabyDatabase db = new BabyDatabase(app());
        db.open();
        ContentValues tooth = new ContentValues();
        tooth.put("id", 4);
        tooth.put("date", "2025-06-01");
        tooth.put("description", "");
        tooth.put("id_children", child);
        db.db.insert("teeth", null, tooth);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("count_visit_teeth", 0).commit();
        DiaryTeethActivity teeth = Robolectric.buildActivity(DiaryTeethActivity.class).setup().get();
        ShadowDialog.reset();
        teeth.findViewById(R.id.ilBackground).findViewWithTag("i3").performClick();
        assertNull(ShadowDialog.getLatestDialog());
        teeth.findViewById(R.id.ilBackground).findViewWithTag("i4").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app()).getInt("count_visit_teeth", -1));
    }
}
