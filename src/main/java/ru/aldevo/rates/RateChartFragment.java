/*
 * Plots the main child's recorded values for one measure column as a line, drawn over min and max
 * norm curves, with all three lines sharing one x index per date. updateChart gets the first and
 * last rate dates from queryBoundary. It then walks every date from the start date to the last
 * rate date, merging a month-ordered norms cursor and a date-ordered rates cursor into entries at
 * the same position, plus one axis label per date. setMeasure swaps the column and redraws only
 * once the chart view exists. onViewCreated opens the database, styles the chart and draws it the
 * first time; onDestroyView closes the database.
 */
package ru.aldevo.rates;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import com.github.mikephil.charting.charts.LineChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.util.AppHelper;
import ru.aldevo.util.DateHelper;

public class RateChartFragment extends Fragment {
    /**
     * Taken from the host activity in onCreate, and again in onResume if it is null; openDatabase
     * and the empty-birthday Toast use it.
     */
    private Context context;

    private LineChart chart;
    private BabyDatabase dbHelper;
    private SQLiteDatabase database;

    /**
     * Column name pasted into every query: it is read directly from rates, and with _min and _max
     * appended from norms.
     */
    private String measure = "ves";

    /**
     * Returns the earliest (minmax "min") or latest ("max") date of a non-deleted rate of the
     * main, non-deleted child with a positive value in the measure column. minmax is pasted in as
     * the SQL aggregate, so only those two words give valid SQL. coalesce turns "no matching rows"
     * into "", which updateChart reads as nothing to plot.
     */
    private String queryBoundary(String birthday, String minmax) {
        String data = "";
        String where = "";
        // Only the lower bound moves: with pay variant 2 and the first year hidden, rates dated
        // before birthday plus 12 months are ignored, so the first plotted rate comes after the
        // first birthday.
        if (minmax.equals("min")) {
            if (AppHelper.getPayVariant() == 2) {
                if (!AppHelper.showDataBeforeYear) {
                    where = "and r.data>='" + DateHelper.addMonths(birthday, 12) + "' ";
                }
            }
        }
        Cursor dataCursor = null;
        try {
            dataCursor = database.rawQuery("select coalesce(" + minmax + "(r.data),'') as data from rates r join children c on c.is_main=1 and c.del=0 and c.id=r.id_children where r.del = 0 and " + measure + " > 0 " + where, null);
            if (dataCursor != null) {
                if (dataCursor.moveToFirst()) {
                    data = dataCursor.getString(dataCursor.getColumnIndex("data"));
                }
            }
        } catch (SQLiteException e) {
            // data keeps "" here, so to the caller a failed query looks the same as having no
            // rates.
            Log.e(getClass().getSimpleName(), "Could open the query");
        } finally {
            if (dataCursor != null) {
                if (!dataCursor.isClosed()) {
                    dataCursor.close();
                }
            }
            // Because the return sits in finally, the method yields data even when the catch block
            // ran.
            return data;
        }
    }

    /**
     * Each call creates a new BabyDatabase helper and takes its open SQLiteDatabase; onDestroyView
     * closes both.
     */
    private void openDatabase() {
        dbHelper = new BabyDatabase(context);
        dbHelper.open();
        database = dbHelper.db;
    }

    /**
     * Rebuilds all chart data from the database. It needs chart already found, so it runs only
     * from onViewCreated, or from setMeasure after that.
     */
    private void updateChart() {

        if (database == null) {
            openDatabase();
        }

        String query = "";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        String birthday = dbHelper.getMainChildBirthday();
        String boundary1 = queryBoundary(birthday, "min");
        String boundary2 = queryBoundary(birthday, "max");

        // Version filter for norms: with pay variant 2 and the first year shown it becomes "and
        // version in(1,2) ", otherwise it matches the variant alone, e.g. variant 1 gives "and
        // version=1 ".
        String pay = "and version" + (AppHelper.getPayVariant() == 2 && AppHelper.showDataBeforeYear ? " in(1,2)" : "=" + AppHelper.getPayVariant()) + " ";
        String sex = "and sex = " + Integer.toString(dbHelper.getMainChildSex()) + " ";
        // Three outcomes: no birthday shows a Toast and leaves the chart untouched; no rate dates
        // clears the chart; otherwise the chart is rebuilt.
        if (birthday.equals("")) {
            Toast.makeText(context, R.string.Empty_birthday, Toast.LENGTH_SHORT).show();
        } else if (!boundary1.equals("") && !boundary2.equals("")) {
            ArrayList<String> xVals = new ArrayList<>();
            ArrayList<Entry> yVals = new ArrayList<>();
            ArrayList<Entry> ymin = new ArrayList<>();
            ArrayList<Entry> ymax = new ArrayList<>();

            // One row per month of age: when several norm rows share a month, the lowest min and
            // the highest max are taken, giving the widest band.
            query = "SELECT month, min(" + measure + "_min) as norm_min, max(" + measure + "_max) as norm_max FROM norms WHERE del=0 " + sex + pay + "GROUP BY month ORDER BY month";
            Cursor cursor = database.rawQuery(query, null);
            Boolean isNext = cursor.moveToFirst();
            String nextMonth = "";
            if (isNext) {
                // The next expected norm date is birthday plus that row's month. The loop compares
                // it with yyyy-MM-dd text, so a match needs addMonths to return the same form.
                nextMonth = DateHelper.addMonths(birthday, cursor.getInt(cursor.getColumnIndex("month")));
            }

            // Rates start at boundary1 and come in date order, so this cursor advances in step
            // with the date loop below.
            query = "SELECT r.* FROM rates r JOIN children c on c.is_main=1 and c.del=0 and c.id=r.id_children WHERE r.del = 0 and " + measure + " > 0  and r.data>='" + boundary1 + "' ORDER BY r.data";
            Cursor cursorChart = database.rawQuery(query, null);

            Boolean isNextChart = cursorChart.moveToFirst();
            String dataStr = "";
            // position is the shared x index: each label in xVals and each Entry of the three data
            // sets refers to it.
            int position = 0;
            // the x axis starts at the birthday, or one year later when the first year is hidden
            String firstDate = birthday;
            if (AppHelper.getPayVariant() == 2 && !AppHelper.showDataBeforeYear) {
                firstDate = DateHelper.addMonths(birthday, 12);
            }
            // One label and one position for each date from firstDate to the last rate date,
            // stepping by 1.
            List<Date> datesQuery = DateHelper.dateRange(firstDate, boundary2, 1);

            for (Date itemDate : datesQuery) {
                dataStr = simpleDateFormat.format(itemDate);
                // check if there are norms for this month
                if (isNext && dataStr.equals(nextMonth)) {
                    // A norm row is plotted at the position of the date equal to birthday plus its
                    // month, and only then is the norms cursor advanced.
                    ymax.add(new Entry(cursor.getFloat(cursor.getColumnIndex("norm_max")), position));
                    ymin.add(new Entry(cursor.getFloat(cursor.getColumnIndex("norm_min")), position));
                    isNext = cursor.moveToNext();
                    if (isNext) {
                        nextMonth = DateHelper.addMonths(birthday, cursor.getInt(cursor.getColumnIndex("month")));
                    }
                }
                //check if this date there in rates table (every rate of the day, so a second one doesn't hold back the later ones)
                while (isNextChart && dataStr.equals(cursorChart.getString(cursorChart.getColumnIndex("data")))) {
                    // y is read from the measure column, so changing measure changes only which
                    // column is plotted.
                    float rate = cursorChart.getFloat(cursorChart.getColumnIndex(measure));
                    yVals.add(new Entry(rate, position));
                    isNextChart = cursorChart.moveToNext();
                }

                // Labels use dd.MM.yyyy for display, while dataStr keeps yyyy-MM-dd for matching.
                xVals.add(format.format(itemDate));
                position++;
            }
            // After the last rate date, the axis is stretched to the pending norm date so the band
            // reaches one point past the values. Here dataStr is the loop's last date and
            // nextMonth is the pending norm date.
            if (!dataStr.equals("") && !nextMonth.equals("")) {
                datesQuery = DateHelper.dateRange(dataStr, nextMonth, 1);
                for (Date itemDate : datesQuery) {
                    // dataStr, the range's first date, already has its label
                    if (simpleDateFormat.format(itemDate).equals(dataStr)) continue;
                    xVals.add(format.format(itemDate));
                    position++;
                }
                // The pending norm point goes on the last label added (position - 1), which is
                // nextMonth's label when dateRange includes its end date.
                if (isNext) {
                    ymax.add(new Entry(cursor.getFloat(cursor.getColumnIndex("norm_max")), position - 1));
                    ymin.add(new Entry(cursor.getFloat(cursor.getColumnIndex("norm_min")), position - 1));
                }
            }
            // Both cursors are closed only after every read, including the pending norm values
            // above.
            cursor.close();
            cursorChart.close();

            // The order of adding fixes the draw order: Min, then Max, then the rates on top.
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

            // Min and Max share a fill colour and differ only in line colour; both are cubic and
            // filled.
            LineDataSet min = new LineDataSet(ymin, "Min");
            min.setAxisDependency(YAxis.AxisDependency.LEFT);
            min.setColor(ColorTemplate.VORDIPLOM_COLORS[4]);
            min.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[4]);
            min.setLineWidth(1.5f);
            min.setDrawCubic(true);
            min.setDrawFilled(true);
            min.setFillAlpha(65);
            min.setFillColor(ColorTemplate.JOYFUL_COLORS[1]);
            min.setHighLightColor(Color.rgb(244, 117, 117));
            min.setDrawCircleHole(false);
            dataSets.add(min);

            LineDataSet max = new LineDataSet(ymax, "Max");
            max.setAxisDependency(YAxis.AxisDependency.LEFT);
            max.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
            max.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);
            max.setLineWidth(1.5f);
            max.setDrawCubic(true);
            max.setDrawFilled(true);
            max.setFillAlpha(65);
            max.setFillColor(ColorTemplate.JOYFUL_COLORS[1]);
            max.setHighLightColor(Color.rgb(244, 117, 117));
            max.setDrawCircleHole(false);
            dataSets.add(max);

            // The rate line is blue with a holo-blue fill so it stands apart from the norm band.
            LineDataSet set = new LineDataSet(yVals, "Показатели");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setColor(Color.BLUE);
            set.setCircleColor(Color.BLUE);
            set.setLineWidth(1.5f);
            set.setDrawCubic(true);
            set.setDrawFilled(true);
            set.setFillAlpha(65);
            set.setFillColor(ColorTemplate.getHoloBlue());
            set.setHighLightColor(Color.rgb(244, 117, 117));
            set.setDrawCircleHole(false);
            dataSets.add(set);

            // Each Entry holds its value and then an x index into xVals, so all lists built above
            // must share the one position counter.
            ChartData<ILineDataSet> dataSet = new LineData(xVals, dataSets);

            dataSet.setValueTextSize(9f);


            chart.setData(dataSet);


            // Cleared first, so a measure outside the four cases gets an empty description.
            chart.setDescription("");
            switch (measure) {
                case "ves":
                    chart.setDescription(getString(R.string.ves));
                    break;
                case "rost":
                    chart.setDescription(getString(R.string.rost));
                    break;
                case "head":
                    chart.setDescription(getString(R.string.head));
                    break;
                case "body":
                    chart.setDescription(getString(R.string.body));
                    break;
            }
            chart.invalidate();

            Legend l = chart.getLegend();
            l.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
            // The position is set, but the legend is hidden.
            l.setEnabled(false);


            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
            xAxis.setTextSize(10f);
            xAxis.setTextColor(-1);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setDrawGridLines(true);

            xAxis.setTextColor(Color.BLACK);
            xAxis.setYOffset(-3f);
            xAxis.setXOffset(xAxis.getXOffset() + 3f);


            YAxis yAxis = chart.getAxisLeft();
            yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            yAxis.setTextColor(ColorTemplate.getHoloBlue());
            yAxis.setDrawGridLines(true);

        } else {
            // No rate of this measure yet: the chart is cleared to its no-data text.
            if (chart != null) {
                chart.clear();
            }
        }
    }

    /**
     * measure must name a rates column that also has _min and _max columns in norms, because it is
     * pasted into the SQL.
     */
    public void setMeasure(String measure) {
        this.measure = measure;
        // Before the view is created only the measure is stored; onViewCreated draws it.
        if (chart != null) {
            updateChart();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rate_chart, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes what openDatabase opened; onViewCreated opens a fresh helper when the view is
        // created again.
        if (database.isOpen()) {
            database.close();
        }
        dbHelper.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opened here so updateChart finds a handle on its first run.
        openDatabase();

        // chart must be assigned before updateChart runs, and before setMeasure can redraw.
        chart = (LineChart) view.findViewById(R.id.chart);
        chart.setNoDataText(getString(R.string.No_data));
        chart.setNoDataTextDescription(getString(R.string.No_rates_description));

        chart.setVisibleXRange(500f, 50f);


        chart.setDescriptionTextSize(14f);
        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);

        // set an alternative background color
        chart.setBackgroundColor(Color.WHITE);
        chart.setExtraOffsets(0f, 0f, 0f, 0f);


        // First draw with the current measure: "ves", or whatever setMeasure stored before the
        // view existed.
        updateChart();


    }



}
