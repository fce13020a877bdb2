/*
 * Shows a child's growth measurements (height, weight, head and chest circumference) in three
 * swipeable tabs, list, table and chart, and adds, edits or soft-deletes rows of the rates table.
 * Each write follows the same order: change the database, refresh the fragment of the visible
 * page, then start a background upload through syncData. currentPage and selectedColumn are shared
 * state: the page listener and the options menu set them, and refreshFragment reads both to pick
 * the fragment to refresh and the measure the table or chart shows. onCreate must run setupPager
 * before anything calls refreshFragment, which reads the pager's adapter.
 */
package ru.aldevo.diary;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.RateRecord;
import ru.aldevo.rates.RateChartFragment;
import ru.aldevo.rates.RateListFragment;
import ru.aldevo.rates.RateTableFragment;
import ru.aldevo.sync.RatesUpload;
import ru.aldevo.util.AppHelper;

/**
 * Дневник ростовых показателей ребенка
 */
public class DiaryRatesActivity extends BaseDiaryActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ImageButton addButton;
    private ViewPager viewPager;
    /**
     * Index of the visible tab: 0 list, 1 table, 2 chart. It starts at 0 to match the pager's
     * first page.
     */
    private Integer currentPage = 0;
    /**
     * Column name handed to the table and chart fragments; the options menu sets it to rost, ves,
     * head or body, and it starts on weight.
     */
    private String selectedColumn = "ves";

    /**
     * настраиваем закладки в дневнике характеристик ребенка
     * @param viewPager
     */
    private void setupPager(ViewPager viewPager) {
        // The order of addPage calls fixes the page indexes, which must match the casts in
        // refreshFragment.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addPage(new RateListFragment(), getString(R.string.fragment_title_list));
        adapter.addPage(new RateTableFragment(), getString(R.string.fragment_title_table));
        adapter.addPage(new RateChartFragment(), getString(R.string.fragment_title_chart));
        // With three pages, a limit of 2 keeps every fragment attached whichever page is shown, so
        // refreshFragment never reaches a fragment whose view was destroyed.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPage is set first because the menu rebuild and refreshFragment both read
                // it; the refresh then applies selectedColumn to the page just shown.
                currentPage = position;
                invalidateOptionsMenu();
                refreshFragment();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Keeps fragments and titles as parallel lists indexed by page position; addPage is the only
     * way in, so both stay the same length.
     */
    class FragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        // After the activity is recreated the pager shows the fragments the FragmentManager kept,
        // not the new ones added here: keep those, so refreshFragment reaches the page shown.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            fragments.set(position, (Fragment) super.instantiateItem(container, position));
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Вставка новой записи в дневник параметров ребенка
     *
     * @param date дата
     * @param rost рост
     * @param ves  вес
     * @param head окружность головы
     * @param body окружность груди
     */
    private void insertRate(String date, Float rost, Float ves, Float head, Float body) {
        // A null date leaves the data column out of the insert; the four measures are stored as
        // given, and the dialog passes 0 for empty fields.
        ContentValues itemValues = new ContentValues();
        try {
            if (date != null) {
                itemValues.put("data", date);
            }
            itemValues.put("rost", rost);
            itemValues.put("ves", ves);
            itemValues.put("head", head);
            itemValues.put("body", body);
            // Ties the row to the child currently chosen in the base activity.
            itemValues.put("id_children", getChildId());
            getDatabase().insert("rates", null, itemValues);
            Log.d(DiaryRatesActivity.class.getSimpleName(), "insert new rate");
            // Очистим значения
            itemValues.clear();
            // The visible page is refreshed before the upload starts, so the screen shows the new
            // row whether or not the sync finishes.
            refreshFragment();
            syncData();
        } catch (SQLiteException ex) {
            Log.e(DiaryRatesActivity.class.getSimpleName(), "Could not execute the query");
        }
    }

    /**
     * Изменение записи в дневнике параметров ребенка
     *
     * @param date дата
     * @param rost рост
     * @param ves  вес
     * @param head окружность головы
     * @param body окружность груди
     */
    private void updateRate(String id, String date, Float rost, Float ves, Float head, Float body) {
        ContentValues itemValues = new ContentValues();
        try {
            if (date != null) {
                itemValues.put("data", date);
            }
            itemValues.put("rost", rost);
            itemValues.put("ves", ves);
            itemValues.put("head", head);
            itemValues.put("body", body);
            // Clears date_edit on every edit, as confirmDelete does when marking a row deleted.
            itemValues.putNull("date_edit");
            // The clause matches both row id and current child; for id "12" and child 3 it reads
            // "id=12 and id_children=3", so a row of another child is left alone.
            getDatabase().update("rates", itemValues,
                    "id=" + id + " and id_children=" + getChildId(), null);
            Log.d(DiaryRatesActivity.class.getSimpleName(), "update rate " + getChildId());
            // Очистим значения
            itemValues.clear();
            refreshFragment();
            syncData();
        } catch (SQLiteException ex) {
            Log.e(DiaryRatesActivity.class.getSimpleName(), "Could not execute the query");
        }
    }

    /**
     * Only the visible page is touched: the list reloads, while the table and chart receive
     * selectedColumn. Any other value of currentPage does nothing.
     */
    private void refreshFragment() {
        FragmentAdapter adapter = (FragmentAdapter) viewPager.getAdapter();
        switch (currentPage) {
            case 0: {
                // getItem returns the instance recorded by instantiateItem, which is the fragment
                // actually on screen.
                RateListFragment listFragment = (RateListFragment) adapter.getItem(currentPage);
                listFragment.refresh();
                break;
            }
            case 1: {
                RateTableFragment tableFragment = (RateTableFragment) adapter.getItem(currentPage);
                tableFragment.setMeasure(selectedColumn);
                break;
            }
            case 2: {
                RateChartFragment chartFragment = (RateChartFragment) adapter.getItem(currentPage);
                chartFragment.setMeasure(selectedColumn);
                break;
            }
        }
    }

    /**
     * Окрашиваем закладки
     */
    private void colorTabs() {
        // The first child of the TabLayout is taken as the strip holding one view per tab;
        // tab_colors needs at least as many entries as there are tabs, or the index runs past the
        // array.
        final int[] tabColors = getResources().getIntArray(R.array.tab_colors);
        final LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            ((LinearLayout) tabStrip.getChildAt(i)).setBackgroundColor(tabColors[i]);
        }
    }

    /**
     * A null record opens an empty dialog dated today and OK inserts a new row; otherwise the
     * fields are filled from the record and OK updates that row by its id.
     */
    public void showRateDialog(RateRecord rateRecord) {
        // get dialog_rate.xml view
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_rate, null);

        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);

        // set dialog_rate.xml to alert_dialog builder
        mDialogBuilder.setView(promptsView);

        // df is the dd.MM.yyyy text the user sees; dBase is the yyyy-MM-dd text stored in the data
        // column, and dates are converted between the two on open and on save.
        final SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        final SimpleDateFormat dBase = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        final EditText editDate = promptsView.findViewById(R.id.edittext_date);
        final EditText editRost = promptsView.findViewById(R.id.edittext_rost);
        final EditText editVes = promptsView.findViewById(R.id.edittext_ves);
        final EditText editHead = promptsView.findViewById(R.id.edittext_head);
        final EditText editBody = promptsView.findViewById(R.id.edittext_body);
        Date startDate = null;

        // Устанавливаем начальную дату
        Calendar calendar = Calendar.getInstance();

        // задаём свойство недоступности редактирования через клавиатуру
        editDate.setInputType(InputType.TYPE_NULL);
        // A new record shows today's date as text but keeps startDate null, so the picker also
        // opens on the current date.
        if (rateRecord == null) {
            editDate.setText(df.format(calendar.getTime()));
        } else {
            try {
                // The date is parsed first, so a stored date that fails to parse leaves every
                // measure field empty and startDate null.
                startDate = dBase.parse(rateRecord.date);
                editDate.setText(df.format(startDate));
                editRost.setText(Float.toString(rateRecord.rost));
                // Weight is shown with no decimals and is rounded, so 3450.6 appears as 3451; the
                // other measures keep Float.toString's form with a dot.
                editVes.setText(String.format("%.0f", rateRecord.ves));
                editHead.setText(Float.toString(rateRecord.head));
                editBody.setText(Float.toString(rateRecord.body));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The picker gets the record's own date for an edit, or null for a new record.
        editDate.setOnClickListener(new DatePickerListener(this, startDate, editDate, df));

        // setCancelable(false) means the dialog closes only through its two buttons.
        mDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // The displayed date is parsed back with df and re-formatted with dBase before
                    // it is written.
                    Date date = df.parse(editDate.getText().toString());
                    String dateText = dBase.format(date);
                    String text;
                    Float rost, ves, head, body;
                    text = editRost.getText().toString();
                    // An empty field is saved as 0; text that Float.parseFloat rejects, such as
                    // "52,5" with a comma, throws, and the catch below drops the whole save while
                    // the dialog still closes.
                    rost = text.equals("") ? 0f : Float.parseFloat(text);
                    text = editVes.getText().toString();
                    ves = text.equals("") ? 0f : Float.parseFloat(text);
                    text = editHead.getText().toString();
                    head = text.equals("") ? 0f : Float.parseFloat(text);
                    text = editBody.getText().toString();
                    body = text.equals("") ? 0f : Float.parseFloat(text);
                    if (rateRecord == null) {
                        insertRate(dateText, rost, ves, head, body);
                    } else {
                        // The record's numeric id becomes text because updateRate builds its where
                        // clause from strings.
                        updateRate(Integer.toString(rateRecord.id), dateText, rost, ves, head, body);
                    }
                } catch (ParseException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        })
                .setNegativeButton(getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });


        // create alert dialog
        AlertDialog alertDialog = mDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Deletion is a soft delete: the row is kept, del is set to 1 and date_edit is cleared. Unlike
     * updateRate, the clause matches on id alone.
     */
    public void confirmDelete(final String id) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_delete_item)
                .setMessage(R.string.confirm_delete_rates)
                .setIcon(R.drawable.ic_delete_black_24dp)
                .setPositiveButton(R.string.action_delete_item, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Помечаем запись как удалённую
                        ContentValues itemValues = new ContentValues();
                        try {
                            itemValues.put("del", 1);
                            itemValues.putNull("date_edit");
                            getDatabase().update("rates", itemValues, "id=" + id, null);
                            Log.d(DiaryRatesActivity.class.getSimpleName(), "delete rate");
                            refreshFragment();
                            syncData();
                        } catch (SQLiteException ex) {
                            Log.e(getClass().getSimpleName(), "Could not execute the query");
                        }
                        // The dialog closes whether or not the update succeeded; a failure is only
                        // logged.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    protected void onChildChanged() {
        // Only the visible page is refreshed here; the others catch up when they are selected,
        // since onPageSelected calls refreshFragment.
        refreshFragment();
    }

    /**
     * Each call starts RatesUpload.syncRates on a new background thread. Nothing here waits for it
     * or keeps two runs apart.
     */
    public void syncData() {
        new Thread(new Runnable() {
            public void run() {
                RatesUpload ratesUpload = new RatesUpload();
                ratesUpload.syncRates(DiaryRatesActivity.this);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled here and opens an empty dialog; every click is still
        // passed on to the base class.
        switch (v.getId()) {
            case R.id.btnAdd:
                showRateDialog(null);
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_rates);
        setupToolbar();

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager must have its adapter before setupWithViewPager, which builds the tabs from
        // the adapter's page titles.
        setupPager(viewPager);

        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager because the tab views it colours exist only from then on.
        colorTabs();

        addButton = (ImageButton) findViewById(R.id.btnAdd);
        addButton.setOnClickListener(this);

        RelativeLayout relativeRoot = (RelativeLayout) findViewById(R.id.rlRoot);
        // The same pay variant also hides the head and body items in onCreateOptionsMenu.
        if (AppHelper.getPayVariant() == 2) {
            AppHelper.applyThemeBackground(relativeRoot);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_diary, menu);
        // The chart item shows only on page 2 and the table item only on page 1;
        // invalidateOptionsMenu in the page listener rebuilds the menu after each swipe.
        menu.findItem(R.id.action_chart).setVisible(currentPage == 2);
        menu.findItem(R.id.action_table).setVisible(currentPage == 1);
        if (AppHelper.getPayVariant() == 2) {
            // For this pay variant both the plain and underscore head and body items are hidden,
            // so those measures cannot be chosen.
            menu.findItem(R.id.head).setVisible(false);
            menu.findItem(R.id.head_).setVisible(false);
            menu.findItem(R.id.body).setVisible(false);
            menu.findItem(R.id.body_).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Each measure has two menu ids, plain and with an underscore, and both select the same
        // column.
        switch (id) {
            case R.id.rost:
            case R.id.rost_:
                selectedColumn = "rost";
                break;
            case R.id.ves:
            case R.id.ves_:
                selectedColumn = "ves";
                break;
            case R.id.head:
            case R.id.head_:
                selectedColumn = "head";
                break;
            case R.id.body:
            case R.id.body_:
                selectedColumn = "body";
                break;
            default:
                // Items that are not measures go to the base class and skip the refresh below.
                return super.onOptionsItemSelected(item);
        }
        // Applies the new column to the visible page at once; on the list page refreshFragment
        // just reloads and ignores the column.
        refreshFragment();
        return true;
    }
}
