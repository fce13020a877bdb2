/*
 * Builds a table with one row per month of age, giving the norm min and max for the main child's
 * sex and pay variant, plus the child's value in that month. loadNorms rebuilds normRecords from
 * the norms table, then walks the rates in date order. For each rate it works out the age in whole
 * months with Joda-Time and stores the value on the matching NormData found by findNormByMonth.
 * onCreateView opens the database and installs the first adapter. setMeasure swaps the column and,
 * when the fragment is attached, rebuilds the header and data adapter; onDestroyView closes the
 * database.
 */
package ru.aldevo.rates;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.joda.time.LocalDate;
import org.joda.time.Months;

import java.util.ArrayList;
import java.util.List;

import ru.aldevo.adapter.TableAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.model.NormData;
import ru.aldevo.tables.SortableRateTableView;
import ru.aldevo.util.AppHelper;

public class RateTableFragment extends Fragment {


    SortableRateTableView table;
    BabyDatabase dbHelper;
    SQLiteDatabase database;
    Context context;
    TableAdapter adapter;
    /**
     * Replaced by each loadNorms call; findNormByMonth searches it.
     */
    List<NormData> normRecords;
    private String measure = "ves";

    /**
     * Linear search that compares each stored month text with the decimal text of the int, so
     * month 5 matches only "5". Returns the first match, or null.
     */
    private NormData findNormByMonth(int month) {
        NormData result = null;
        for (int i = 0; i < normRecords.size(); i++) {
            if (normRecords.get(i).getMonth().equals(Integer.toString(month))) {
                result = normRecords.get(i);
                break;
            }
        }
        return result;
    }


    private List<NormData> loadNorms() {
        normRecords = new ArrayList<NormData>();
        if (database == null) {
            openDatabase();
        }
        // Same version filter as the chart: variant 2 with the first year shown gives "in(1,2)",
        // otherwise "=variant".
        String pay = "and version" + (AppHelper.getPayVariant() == 2 && AppHelper.showDataBeforeYear ? " in(1,2)" : "=" + AppHelper.getPayVariant()) + " ";
        String sex = "and sex = " + Integer.toString(dbHelper.getMainChildSex()) + " ";
        // Unlike the chart there is no GROUP BY, so one month may yield several rows;
        // findNormByMonth then picks the first of them.
        String query = "SELECT month, " + measure + "_min as norm_min, " + measure + "_max as norm_max FROM norms WHERE del=0 " + sex + pay + "ORDER BY month";

        Cursor allNormsCursor = database.rawQuery(query, null);

        if (allNormsCursor.moveToFirst()) {
            do {
                NormData norm;

                String month = allNormsCursor.getString(allNormsCursor.getColumnIndex("month"));
                float normMin = allNormsCursor.getFloat(allNormsCursor.getColumnIndex("norm_min"));
                float normMax = allNormsCursor.getFloat(allNormsCursor.getColumnIndex("norm_max"));
                // Each row starts with rate 0.0, which stays for months with no recorded value.
                norm = new NormData(month, normMin, normMax, 0.0);
                normRecords.add(norm);
            } while (allNormsCursor.moveToNext());
        }
        allNormsCursor.close();


        String birthday = dbHelper.getMainChildBirthday();
        // Rates are matched only when a birthday is set and at least one norm row exists.
        if (!birthday.equals("") && normRecords.size() > 0) {
            LocalDate rateDate;
            LocalDate birthDate = LocalDate.parse(birthday, org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd"));

            // Unlike the chart query, rows are not filtered on a positive value in the measure
            // column.
            query = "SELECT r.* FROM " + "rates" + " r JOIN children c on c.is_main=1 and c.del=0 and c.id=r.id_children WHERE r.del = 0 " + "ORDER BY r.data";
            Cursor allDatesCursor = database.rawQuery(query, null);
            float rate;
            int prevIndex = -1;
            if (allDatesCursor.moveToFirst()) {
                do {

                    rate = allDatesCursor.getFloat(allDatesCursor.getColumnIndex(measure));
                    rateDate = LocalDate.parse(allDatesCursor.getString(allDatesCursor.getColumnIndex("data")), org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd"));
                    // Whole months elapsed: with birthday 2020-01-15, a rate dated 2020-03-14
                    // gives 1 and one dated 2020-03-15 gives 2.
                    int ageMonths = Months.monthsBetween(birthDate, rateDate).getMonths();
                    // only the first rate of each month of age is taken
                    if (prevIndex != ageMonths) {
                        NormData norm = findNormByMonth(ageMonths);
                        // Ages with no norm row, such as those past the last norm month, are
                        // skipped.
                        if (norm != null) {
                            norm.setRate(rate);
                        }
                        prevIndex = ageMonths;
                    }
                } while (allDatesCursor.moveToNext());
            }
            allDatesCursor.close();
        }

        return normRecords;
    }


    private void openDatabase() {
        dbHelper = new BabyDatabase(context);
        dbHelper.open();
        database = dbHelper.db;
    }

    public void setMeasure(String measure) {
        this.measure = measure;

        androidx.fragment.app.FragmentActivity activity = getActivity();
        // getString and the resources need an attached fragment; before that, only measure is
        // stored for the next load.
        if (isAdded() && activity != null) {

            String age = getString(R.string.Age);
            String you = getString(R.string.Your_baby);
            String meas = "";
            switch (this.measure) {
                case "ves":
                    meas = getString(R.string.ves);
                    break;
                case "rost":
                    meas = getString(R.string.rost);
                    break;
                case "head":
                    meas = getString(R.string.head_abbrev);
                    break;
                case "body":
                    meas = getString(R.string.body_abbrev);
                    break;
            }

            de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter tableHeaders = new de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter(context, age, meas, you);
            tableHeaders.setTextColor(context.getResources().getColor(R.color.table_header_text));
            tableHeaders.setTextSize(14);
            table.setHeaderAdapter(tableHeaders);
            // The data adapter is built over a freshly loaded list for the new measure.
            table.setDataAdapter(new TableAdapter(context, loadNorms()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Opened before loadNorms so that it finds a handle.
        openDatabase();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rate_table, container, false);

        table = (SortableRateTableView) view.findViewById(R.id.tableView);

        loadNorms();
        adapter = new TableAdapter(context, normRecords);
        table.setDataAdapter(adapter);


        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes what openDatabase opened in onCreateView.
        if (database.isOpen()) {
            database.close();
        }
        dbHelper.close();
    }

}
