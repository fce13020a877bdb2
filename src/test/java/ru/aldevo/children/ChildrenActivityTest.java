/*
 * Robolectric tests of ChildrenActivity: the add dialog forced on a first visit, editing,
 * deleting, the main-child flag, and row recycling. Local state is read from the children table
 * through db() and query(), and the synced copy through server().getRows for the signed-in
 * account. signIn prepares a Firebase user and a saved account. awaitUploaded then waits until no
 * local row lacks date_edit, which the tests take as the point where every change has had its
 * server reply. Dates are entered through the picker as dd.MM.yyyy text but reach the server as
 * yyyy-MM-dd.
 */
package ru.aldevo.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.firebase.auth.GoogleAuthProvider;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import ru.aldevo.MyApp;
import ru.aldevo.aldevo.R;
import ru.aldevo.testing.AppTest;
import ru.aldevo.util.AppHelper;

public class ChildrenActivityTest extends AppTest {

    /** Signs in as FirebaseSignInActivity does on success: the Firebase user, then the saved account. */
    static void signIn(String email) throws Exception {
        server();
        MyApp.getFirebaseAuth().signInWithCredential(GoogleAuthProvider.getCredential("google:" + email, null));
        AppHelper.saveAccount(app(), email);
    }

    /** Each change syncs in its own thread: wait until every row carries the server's reply. */
    private static void awaitUploaded() throws InterruptedException {
        // query returns the count as text, so the wait compares with the string "0".
        waitUntil("children not uploaded", -1, () -> "0".equals(query("select count(*) from children where date_edit is null")));
    }

    /**
     * Renders the row into a fresh view each call, so checks made after a change read the
     * adapter's current data.
     */
    private static View row(ChildrenActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void firstVisitAsksForABabyAndUploadsTheNewChild() throws Exception {
        signIn("first@example.com");
        db();
        ChildrenActivity activity = Robolectric.buildActivity(ChildrenActivity.class).setup().get();
        // with no child yet the add dialog opens, the attention note over it
        AlertDialog attention = (AlertDialog) ShadowDialog.getLatestDialog();
        attention.findViewById(R.id.btnOk).performClick();
        assertFalse(attention.isShowing());
        // getShownDialogs().get(0) is the first dialog shown: the add dialog, which
        // getLatestDialog would miss because the attention note came after it.
        AlertDialog add = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(add.isShowing());

        ((EditText) add.findViewById(R.id.edittext_name)).setText("Anna");
        EditText birthday = add.findViewById(R.id.edittext_birthday);
        birthday.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based constants; MARCH with day 5 is what yields the 05.03.2023
        // text.
        picker.updateDate(2023, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the tasks the picker's button posted, so the birthday field
        // has its text before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05.03.2023", birthday.getText().toString());
        add.findViewById(R.id.rbGirl).performClick();
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Anna", ((TextView) row(activity, 0).findViewById(R.id.textName)).getText().toString());
        // The only child is made main even though no main box was touched, so its ivMain is
        // visible.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.ivMain).getVisibility());
        assertEquals(ChildrenActivity.RESULT_OK, shadowOf(activity).getResultCode());
        awaitUploaded();
        List<Map<String, Object>> rows = server().getRows("children", "first@example.com");
        assertEquals(1, rows.size());
        assertEquals("Anna", rows.get(0).get("name"));
        // The server keeps the date as 2023-03-05, while the dialog showed 05.03.2023; rbGirl
        // arrives as sex "0".
        assertEquals("2023-03-05", rows.get(0).get("birthday"));
        assertEquals("0", rows.get(0).get("sex"));
        assertEquals("0", rows.get(0).get("del"));
    }

    @Test
    public void editAndDeleteOfTheMainChildMoveTheFlagAndUpload() throws Exception {
        signIn("second@example.com");
        SQLiteDatabase db = db();
        // Anna is inserted first and not main; Boris is second and main. The edit therefore
        // targets row 0 and the delete targets row 1.
        for (String[] c : new String[][] {{"Anna", "2023-03-05", "0", "0"}, {"Boris", "2024-01-10", "1", "1"}}) {
            ContentValues cv = new ContentValues();
            cv.put("name", c[0]);
            cv.put("birthday", c[1]);
            cv.put("sex", Integer.valueOf(c[2]));
            cv.put("is_main", Integer.valueOf(c[3]));
            db.insert("children", null, cv);
        }
        ChildrenActivity activity = Robolectric.buildActivity(ChildrenActivity.class).setup().get();
        assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());

        // edit Anna from her card's menu
        row(activity, 0).findViewById(R.id.ivMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the edit item, as a tap on that menu entry
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit_item));
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.edittext_name);
        assertEquals("Anna", name.getText().toString());
        assertEquals("05.03.2023", ((EditText) edit.findViewById(R.id.edittext_birthday)).getText().toString());
        name.setText("Anya");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit must finish uploading before the delete starts, so each change is checked on
        // its own.
        awaitUploaded();

        // delete Boris, the main child: Anya, the lowest remaining, becomes main
        row(activity, 1).findViewById(R.id.ivMenu).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_item));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Anya", ((TextView) row(activity, 0).findViewById(R.id.textName)).getText().toString());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.ivMain).getVisibility());
        // Exactly one row carries is_main = 1 and it is Anya; a second main row would fail the
        // count check.
        Cursor c = db().rawQuery("select name from children where is_main = 1", null);
        assertTrue(c.moveToFirst());
        assertEquals("Anya", c.getString(0));
        assertEquals(1, c.getCount());
        c.close();
        awaitUploaded();
        List<Map<String, Object>> rows = server().getRows("children", "second@example.com");
        // Both children stay on the server. Only Boris is marked deleted ("1"), while Anya keeps
        // "0".
        assertEquals(2, rows.size());
        for (Map<String, Object> r : rows) {
            assertEquals(r.get("name").equals("Anya") ? "0" : "1", r.get("del"));
        }
    }

    @Test
    public void aSecondChildIsAddedWithoutTakingTheMainFlag() throws Exception {
        signIn("third@example.com");
        addChild(null, "2023-03-05", 0, false);
        ChildrenActivity activity = Robolectric.buildActivity(ChildrenActivity.class).setup().get();
        activity.findViewById(R.id.btnAdd).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edittext_name)).setText("Boris");
        assertTrue(add.findViewById(R.id.cbMain).isEnabled());
        // cbMain is enabled and clicked for Boris. Even so, the group_concat below returns the
        // single name Kid (no comma-joined second name), so the child added beforehand keeps the
        // flag.
        add.findViewById(R.id.cbMain).performClick();
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Kid", query("select group_concat(name) from children where is_main = 1"));
        // Boris, at position 1, shows no main marker.
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.ivMain).getVisibility());
        awaitUploaded();
    }

    @Test
    public void aRowShowsItsOwnChildWhenTheBirthdayIsInAnotherForm() throws Exception {
        SQLiteDatabase db = db();
        // The two birthdays are stored in different forms: yyyy-MM-dd for Anna and dd.MM.yyyy for
        // Boris.
        for (String[] c : new String[][] {{"Anna", "2023-03-05"}, {"Boris", "10.01.2024"}}) {
            ContentValues cv = new ContentValues();
            cv.put("name", c[0]);
            cv.put("birthday", c[1]);
            db.insert("children", null, cv);
        }
        ChildrenActivity activity = Robolectric.buildActivity(ChildrenActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Rebinds position 1 into the view made for position 0, as ListView recycling would. The
        // view must then show Boris rather than keep Anna.
        View recycled = list.getAdapter().getView(1, row(activity, 0), list);
        assertEquals("Boris", ((TextView) recycled.findViewById(R.id.textName)).getText().toString());
    }
}
