/*
 * Tests the growth measurement diary for a child born on 2024-01-15, and supplies the lookup and
 * menu helpers that DoctorTest reuses. Each measurement is entered through the add dialog with
 * fillRate and then checked in several places. The list shows the age at measurement and the
 * values, and the test server holds an ISO date with numbers as float strings. The norms table and
 * the line chart are checked after NormsSync has loaded the norms. Further tests cover an entry
 * that is not a number and state kept across a screen recreation.
 */
package ru.aldevo.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.github.mikephil.charting.charts.LineChart;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import ru.aldevo.aldevo.R;
import ru.aldevo.diary.DiaryRatesActivity;
import ru.aldevo.sync.NormsSync;
import ru.aldevo.testing.AppTest;

public class RatesTest extends AppTest {
    private static final String ACCOUNT = "rates@w9.test";

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the wanted class in the order the support fragment manager
        // lists them; a missing one fails the test with an AssertionError instead of a null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of the TextViews of a row, in order. */
    static List<String> texts(View row) {
        List<String> out = new ArrayList<>();
        // EditText is a TextView too, so input fields count as well; an empty TextView adds "",
        // which is how blank cells appear in the asserted lists.
        if (row instanceof TextView) {
            out.add(((TextView) row).getText().toString());
        } else if (row instanceof ViewGroup) {
            // Descends depth-first, so nested layouts flatten to the on-screen text order; views
            // that are neither TextView nor ViewGroup add nothing.
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) out.addAll(texts(((ViewGroup) row).getChildAt(i)));
        }
        return out;
    }

    static void clickRowMenu(ListView list, int position, int item) {
        // Builds a fresh row view for the position and clicks its menu icon; the popup it opens is
        // then fetched as the latest one shown.
        list.getAdapter().getView(position, null, list).findViewById(R.id.ivMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item, so the item id must be in that menu.
        // The idle afterwards runs the work the item posted, such as showing the edit or delete
        // dialog.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, Object> serverRate() {
        // Null until the first upload for ACCOUNT, which the waits guard against.
        return serverRow("rates", ACCOUNT);
    }

    private static void fillRate(String date, String rost, String ves, String head, String body) {
        // Fills the most recent dialog, so it must follow the click that opened it. An empty
        // string leaves that measure blank.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edittext_date)).setText(date);
        ((EditText) dialog.findViewById(R.id.edittext_rost)).setText(rost);
        ((EditText) dialog.findViewById(R.id.edittext_ves)).setText(ves);
        ((EditText) dialog.findViewById(R.id.edittext_head)).setText(head);
        ((EditText) dialog.findViewById(R.id.edittext_body)).setText(body);
        // The positive button saves the entry, and only then does the list update and the upload
        // start.
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void addEditDeleteShowsAgeAndUploads() throws Exception {
        server();
        addChild(ACCOUNT, "2024-01-15", 1, false);
        DiaryRatesActivity activity = Robolectric.buildActivity(DiaryRatesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = fragment(activity, RateListFragment.class).getListView();

        activity.findViewById(R.id.btnAdd).performClick();
        // Born on 15.01.2024 and measured on 20.03.2024 gives 2 months to 15.03 plus 5 days, which
        // is the "2m 5d" asserted below.
        fillRate("20.03.2024", "58.5", "5600", "39.5", "38");
        ListAdapter rows = list.getAdapter();
        assertEquals(1, rows.getCount());
        List<String> shown = texts(rows.getView(0, null, list));
        // The row texts are the failure message, so a wrong age shows what was displayed.
        assertTrue(shown.toString(), shown.contains("2m 5d"));
        assertTrue(shown.toString(), shown.contains("Height: 58.5"));
        waitUntil("timed out", -1, () -> serverRate() != null && "58.5".equals(serverRate().get("rost")));
        assertEquals("2024-03-20", serverRate().get("data"));
        // The weight typed as "5600" reaches the server as "5600.0", while the height keeps
        // "58.5".
        assertEquals("5600.0", serverRate().get("ves"));

        clickRowMenu(list, 0, R.id.edit_item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("20.03.2024", ((EditText) dialog.findViewById(R.id.edittext_date)).getText().toString());
        // The edit dialog is prefilled from the stored entry and shows the weight without a
        // decimal part.
        assertEquals("5600", ((EditText) dialog.findViewById(R.id.edittext_ves)).getText().toString());
        fillRate("01.04.2024", "59", "5800", "40", "39");
        // 01.04.2024 counts as 2 months to 15.03 plus 17 days to 01.04, which gives "2m 17d".
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("2m 17d"));
        // A height typed as "59" is uploaded as "59.0".
        waitUntil("timed out", -1, () -> serverRate() != null && "59.0".equals(serverRate().get("rost")));
        assertEquals("2024-04-01", serverRate().get("data"));

        clickRowMenu(list, 0, R.id.delete_item);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        waitUntil("timed out", -1, () -> "1".equals(serverRate().get("del")));
        // After the delete is synced, no local rate row may be left with date_edit unset; query
        // returns the count as a string.
        waitUntil("timed out", -1, () -> "0".equals(query("select count(*) from rates where date_edit is null")));
    }

    @Test
    public void afterTurningTheScreenANewRateShowsInTheList() throws Exception {
        server();
        addChild("turn@w9.test", "2024-01-15", 0, false);
        // Recreating before the first add makes the add path go through the fragments built after
        // the turn.
        DiaryRatesActivity activity = Robolectric.buildActivity(DiaryRatesActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnAdd).performClick();
        fillRate("20.03.2024", "58.5", "5600", "39.5", "38");
        ListView list = fragment(activity, RateListFragment.class).getListView();
        assertEquals(1, list.getAdapter().getCount());
        waitUntil("timed out", -1, () -> server().getRows("rates", "turn@w9.test").size() == 1);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void tableAndChartSetTheChildAgainstTheNormsOfTheMeasureChosen() throws Exception {
        server();
        addChild("chart@w9.test", "2024-01-15", 1, false);
        new NormsSync().syncNorms(app());
        DiaryRatesActivity activity = Robolectric.buildActivity(DiaryRatesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnAdd).performClick();
        // Two heights on the same day with equal weights, then one height-only entry, so the table
        // and chart must cope with repeated days and blank measures.
        fillRate("20.03.2024", "58.5", "5600", "39.5", "38");
        activity.findViewById(R.id.btnAdd).performClick();
        fillRate("20.03.2024", "58.7", "5600", "39.5", "38");
        activity.findViewById(R.id.btnAdd).performClick();
        fillRate("25.03.2024", "59", "", "", "");
        // Waits for all three uploads so the pages read settled data.
        waitUntil("timed out", -1, () -> server().getRows("rates", "chart@w9.test").size() == 3);
        ViewPager pager = activity.findViewById(R.id.viewpager);

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View table = fragment(activity, RateTableFragment.class).getView().findViewById(R.id.tableView);
        ListView cells = (ListView) ((ViewGroup) table).getChildAt(1);
        // One row per month of age from 0 to 12, so row 2 is "2 months".
        assertEquals(13, cells.getAdapter().getCount());
        // weight in grams, as the dialog takes it
        assertEquals("[2 months, 4,400 - 7,000, 5,600]", texts(cells.getAdapter().getView(2, null, cells)).toString());
        // The head_ menu item switches the measure shown, which also renames the header row.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.head_));
        assertEquals("[Age, Head, Your baby]", texts(((ViewGroup) table).getChildAt(0)).toString());
        cells = (ListView) ((ViewGroup) table).getChildAt(1);
        assertEquals("[2 months, 36.9 - 41.3, 39.5]", texts(cells.getAdapter().getView(2, null, cells)).toString());
        // No head size was measured in month 3, so the child's cell shows "-".
        assertEquals("[3 months, 38.3 - 42.7, -]", texts(cells.getAdapter().getView(3, null, cells)).toString());

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // On the chart page the rost item selects height.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.rost));
        LineChart chart = fragment(activity, RateChartFragment.class).getView().findViewById(R.id.chart);
        // The chart keeps its data in a non-public field, so it is read by reflection.
        Field field = LineChart.class.getDeclaredField("data");
        field.setAccessible(true);
        ChartData<ILineDataSet> data = (ChartData<ILineDataSet>) field.get(chart);
        // Set 0 holds the lower norm and set 2 the child's values; set 1 is only checked for its x
        // position.
        assertEquals(3, data.getDataSets().size());
        // the norms of months 0..2 on the child's days, and month 3 past the last measurement
        List<Float> min = new ArrayList<>();
        for (Entry e : data.getDataSets().get(0).getEntries()) min.add(e.getVal());
        // Four lower-norm points: months 0 to 2 and the month-3 point after the last measurement.
        assertEquals("[46.3, 51.1, 54.7, 57.6]", min.toString());
        // One month after the birth on 15.01.2024 falls on 15.02.2024, which is the label of set
        // 1's second point.
        assertEquals("15.02.2024", data.getXVals().get(data.getDataSets().get(1).getEntries().get(1).getXIndex()));
        // both measurements of a day, and the one after them
        List<String> child = new ArrayList<>();
        // Each value is paired with its x label and the pairs are sorted, since the order of the
        // entries is not what is tested.
        for (Entry e : data.getDataSets().get(2).getEntries()) child.add(e.getVal() + "@" + data.getXVals().get(e.getXIndex()));
        Collections.sort(child);
        assertEquals("[58.5@20.03.2024, 58.7@20.03.2024, 59.0@25.03.2024]", child.toString());
        // The month-3 norm point lands on 15.04.2024, after the last measurement on 25.03.2024.
        assertEquals("15.04.2024", data.getXVals().get(data.getDataSets().get(0).getEntries().get(3).getXIndex()));
    }

    @Test
    public void aMeasurementThatIsNoNumberIsNotSaved() {
        server();
        addChild("comma@w9.test", "2024-01-15", 1, false);
        DiaryRatesActivity activity = Robolectric.buildActivity(DiaryRatesActivity.class).setup().get();
        activity.findViewById(R.id.btnAdd).performClick();
        // "58,5" uses a decimal comma and is not taken as a number, so no row is stored at all.
        fillRate("20.03.2024", "58,5", "5600", "", "");
        assertEquals("0", query("select count(*) from rates"));
    }

    @Test
    public void theChartPageIsShownAgainAfterTurningTheScreen() throws Exception {
        server();
        addChild("chartturn@w9.test", "2024-01-15", 1, false);
        ActivityController<DiaryRatesActivity> controller = Robolectric.buildActivity(DiaryRatesActivity.class).setup();
        controller.get().findViewById(R.id.btnAdd).performClick();
        fillRate("20.03.2024", "58.5", "5600", "39.5", "38");
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        DiaryRatesActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager comes back on page 2, and the chart there has data set, not null.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        LineChart chart = fragment(activity, RateChartFragment.class).getView().findViewById(R.id.chart);
        Field data = LineChart.class.getDeclaredField("data");
        data.setAccessible(true);
        assertNotNull(data.get(chart));
    }
}
