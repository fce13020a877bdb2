/*
 * Drives the teeth diary screen under Robolectric against the test server: marking a tooth with a
 * date and note, deleting and restoring it, the limit on unpaid visits, and the birthday hint tied
 * to the selected child. Tests find teeth through view tags, "iN" for a tooth's image and "N" for
 * its age label, and check the result in three places: view sizes and texts, the local teeth
 * table, and the server's rows. Uploads run off the main thread, so the tests poll with waitUntil
 * and idle the main looper before asserting on the screen.
 */
package ru.aldevo.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.images.ImageLayout;
import ru.aldevo.testing.AppTest;

public class TeethDiaryTest extends AppTest {
    /** The stand-in server lives for the whole JVM: each test has its own account there. */
    private final String ACCOUNT = "teeth" + System.nanoTime() + "@test";

    @Test
    public void aToothGetsItsDateAndNoteShowsTheAgeAndUploads() throws Exception {
        db().close();
        DiaryTeethActivity teeth = Robolectric.buildActivity(DiaryTeethActivity.class).setup().get();
        // no child yet: the children screen comes first; back with one, the screen takes the child
        ShadowActivity.IntentForResult childrenScreen = shadowOf(teeth).getNextStartedActivityForResult();
        addChild(ACCOUNT, "2025-01-10", 0, true);
        shadowOf(teeth).receiveResult(childrenScreen.intent, Activity.RESULT_OK, null);
        // Idling runs the work the screen posts to the main looper after the result, so the child
        // is applied before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, teeth.findViewById(R.id.tvBirth).getVisibility());
        ImageLayout layout = teeth.findViewById(R.id.ilBackground);
        // An unmarked tooth is drawn 60 wide; once it has a date it becomes 150 wide.
        assertEquals(60, layout.findViewWithTag("i5").getLayoutParams().width);

        layout.findViewWithTag("i5").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(teeth.getResources().getStringArray(R.array.teeth)[5], ((TextView) dialog.findViewById(R.id.tvName)).getText().toString());
        dialog.findViewById(R.id.edittext_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so 6 is July: the field then shows day 10 of
        // month 07 and the server row gets the same day in year-month-day order.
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
        // Birth in January and the tooth in July of the same year give six months, so the label is
        // "6" followed by the R.string.m suffix.
        assertEquals("6" + teeth.getString(R.string.m), label.getText().toString());

        waitUntil("timed out", 50, () -> server().getRows("teeth", ACCOUNT).size() == 1);
        Map<String, Object> row = server().getRows("teeth", ACCOUNT).get(0);
        assertEquals("5", row.get("id_tooth"));
        assertEquals("2025-07-10", row.get("date"));
        assertEquals("first one", row.get("description"));
        List<Map<String, Object>> children = server().getRows("children", ACCOUNT);
        // The tooth row carries the server id of the child, not just a local id, so the child must
        // already be on the server when the tooth uploads.
        assertEquals(String.valueOf(children.get(0).get("id")), row.get("id_children"));

        label.performClick();
        // Tapping the age label shows the tooth's name, its date and its note in one toast, one
        // per line.
        assertEquals(teeth.getResources().getStringArray(R.array.teeth)[5] + "\n10.07.2025\nfirst one", ShadowToast.getTextOfLatestToast());

        teeth.findViewById(R.id.ibHelp).performClick();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.btnOk).performClick();
        assertFalse(help.isShowing());
    }

    /**
     * Returns "id:del:flag" for each local tooth, joined by commas, where flag is 1 once date_edit
     * is filled; with one tooth the result is a single "7:0:1"-style string, and null when the
     * table is empty.
     */
    private static String localTeeth() {
        return query("select group_concat(id || ':' || del || ':' || (date_edit is not null)) from teeth");
    }

    @Test
    public void aDeletedToothComesBackInItsOwnRow() throws Exception {
        addChild(ACCOUNT, "2025-01-10", 0, true);
        DiaryTeethActivity teeth = Robolectric.buildActivity(DiaryTeethActivity.class).setup().get();
        View tooth = teeth.findViewById(R.id.ilBackground).findViewWithTag("i7");
        tooth.performClick();
        // Confirming the dialog without picking a date still records the tooth, as the wait for
        // "7:0:1" shows.
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil("timed out", 50, () -> "7:0:1".equals(localTeeth()));

        tooth.performClick();
        // The neutral button starts the delete, and the positive press that follows confirms it.
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(60, tooth.getLayoutParams().width);
        waitUntil("timed out", 50, () -> "7:1:1".equals(localTeeth()));
        // The server keeps the deleted tooth as a row with del set to "1" instead of dropping it.
        assertEquals("1", server().getRows("teeth", ACCOUNT).get(0).get("del"));

        tooth.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(150, tooth.getLayoutParams().width);
        waitUntil("timed out", 50, () -> "7:0:1".equals(localTeeth()));
        // Restoring updates that same server row, so the count stays 1 and del goes back to "0".
        assertEquals(1, server().getRows("teeth", ACCOUNT).size());
        assertEquals("0", server().getRows("teeth", ACCOUNT).get(0).get("del"));
    }

    @Test
    public void unpaidVisitsRunOutThenOnlyRecordedTeethOpen() {
        String child = addChild(ACCOUNT, "2025-01-10", 0, true);
        BabyDatabase db = new BabyDatabase(app());
        db.open();
        ContentValues tooth = new ContentValues();
        tooth.put("id", 4);
        tooth.put("date", "2025-06-01");
        tooth.put("description", "");
        tooth.put("id_children", child);
        // Tooth 4 is written straight into the local table, so the screen treats it as recorded
        // for this child.
        db.db.insert("teeth", null, tooth);
        // A count of 0 leaves no unpaid visits.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("count_visit_teeth", 0).commit();
        DiaryTeethActivity teeth = Robolectric.buildActivity(DiaryTeethActivity.class).setup().get();
        // Resetting means getLatestDialog only sees dialogs opened by the clicks below.
        ShadowDialog.reset();
        teeth.findViewById(R.id.ilBackground).findViewWithTag("i3").performClick();
        // With no visits left, an unrecorded tooth opens nothing.
        assertNull(ShadowDialog.getLatestDialog());
        teeth.findViewById(R.id.ilBackground).findViewWithTag("i4").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Opening a recorded tooth costs no visit, so the counter stays at 0 instead of going
        // negative.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app()).getInt("count_visit_teeth", -1));
    }

    @Test
    public void theBirthdayHintFollowsTheChildPicked() {
        server();
        addChild(ACCOUNT, "2025-01-10", 0, false);
        ContentValues noBirthday = new ContentValues();
        noBirthday.put("name", "Boris");
        // A second child with only a name and no birthday, inserted directly into the local table.
        db().insert("children", null, noBirthday);
        DiaryTeethActivity teeth = Robolectric.buildActivity(DiaryTeethActivity.class).setup().get();
        // The first child has a birthday, so the hint stays hidden until the child without one is
        // chosen.
        assertEquals(View.GONE, teeth.findViewById(R.id.tvBirth).getVisibility());
        ((Spinner) teeth.findViewById(R.id.spinner)).setSelection(1);
        // The spinner's selection listener runs through the main looper, so idling is needed
        // before the hint changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, teeth.findViewById(R.id.tvBirth).getVisibility());
    }
}
