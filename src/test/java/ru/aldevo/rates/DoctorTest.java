/*
 * Checks the vaccination diary end to end for a child born on 2024-01-15. The schedule is
 * downloaded before the screen opens, so the list has 13 rows, and the screen is recreated before
 * any edit. The edits must therefore reach the fragments restored over the turn. Dates entered as
 * dd.MM.yyyy show in words in the list, reach the server as yyyy-MM-dd, and show as dd.MM.yyyy in
 * the table tab. Deleting clears both dates on screen and uploads del "1". The fragment, texts and
 * clickRowMenu helpers come from RatesTest.
 */
package ru.aldevo.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.aldevo.rates.RatesTest.clickRowMenu;
import static ru.aldevo.rates.RatesTest.fragment;
import static ru.aldevo.rates.RatesTest.texts;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import ru.aldevo.aldevo.R;
import ru.aldevo.diary.DiaryDoctorActivity;
import ru.aldevo.sync.VaccinationsDownload;
import ru.aldevo.testing.AppTest;

public class DoctorTest extends AppTest {
    private static final String ACCOUNT = "doctor@w9.test";

    private static Map<String, Object> serverRow() {
        // Returns null until the first upload for ACCOUNT, which is why the first wait checks for
        // null before reading a column.
        return serverRow("vaccinations_users", ACCOUNT);
    }

    @Test
    public void vaccinationDatesAreSetShownInListAndTableClearedAndUploaded() throws Exception {
        server();
        addChild(ACCOUNT, "2024-01-15", 0, false);
        // Runs the download synchronously, so the vaccination list is filled when the activity is
        // built.
        new VaccinationsDownload().sync(app());
        ActivityController<DiaryDoctorActivity> screen = Robolectric.buildActivity(DiaryDoctorActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, fragment(screen.get(), VaccinationListFragment.class).getListView().getAdapter().getCount());
        // the screen is turned: the edits reach the tabs kept over the turn
        DiaryDoctorActivity activity = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = fragment(activity, VaccinationListFragment.class).getListView();

        // row 3: "Hepatitis B, 2nd dose", 1 month
        clickRowMenu(list, 3, R.id.edit_item);
        // Filling the latest dialog only works because clickRowMenu has just opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edittext_date_plan)).setText("14.02.2024");
        ((EditText) dialog.findViewById(R.id.edittext_date_fact)).setText("16.02.2024");
        press(AlertDialog.BUTTON_POSITIVE);
        // The list row spells both dates out in words, while the dialog took them as 14.02.2024
        // and 16.02.2024.
        assertEquals("[Hepatitis B, 2nd dose, Age: 1 month, Planned date: 14 February 2024, Actual date: 16 February 2024]",
                texts(list.getAdapter().getView(3, null, list)).toString());
        // The server keeps ISO dates, so "16.02.2024" arrives as "2024-02-16"; the wait ends once
        // the upload of the edit has landed.
        waitUntil("timed out", -1, () -> serverRow() != null && "2024-02-16".equals(serverRow().get("date_fact")));
        assertEquals("2024-02-14", serverRow().get("date_plan"));
        // del "0" marks the row as live; the delete below flips it to "1".
        assertEquals("0", serverRow().get("del"));

        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup table = fragment(activity, DoctorTableFragment.class).getView().findViewById(R.id.tableView);
        // Child 1 of the table view holds the rows, and child 0 the header, as the head-column
        // check in RatesTest shows.
        ListView cells = (ListView) table.getChildAt(1);
        assertEquals("[Newborn, Hepatitis B, 1st dose, , ]", texts(cells.getAdapter().getView(0, null, cells)).toString());
        // Empty dates show as empty cells, so an untouched vaccination ends in two blank strings.
        assertEquals("[3d, BCG (tuberculosis), , ]", texts(cells.getAdapter().getView(1, null, cells)).toString());
        boolean found = false;
        // The edited dose is looked up by name, so the check holds wherever the table places it;
        // found makes sure it was there at all.
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            List<String> row = texts(cells.getAdapter().getView(i, null, cells));
            if (row.get(1).equals("Hepatitis B, 2nd dose")) {
                assertEquals("[1m, Hepatitis B, 2nd dose, 14.02.2024, 16.02.2024]", row.toString());
                found = true;
            }
        }
        assertTrue(found);

        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The list variable still refers to the list page's ListView, so the same row 3 is
        // deleted.
        clickRowMenu(list, 3, R.id.delete_item);
        press(AlertDialog.BUTTON_POSITIVE);
        // Delete keeps the vaccination in the list and only empties its dates.
        assertEquals("[Hepatitis B, 2nd dose, Age: 1 month, Planned date: , Actual date: ]",
                texts(list.getAdapter().getView(3, null, list)).toString());
        waitUntil("timed out", -1, () -> "1".equals(serverRow().get("del")));
    }
}
