/*
 * Doctor section of the diary for the current child: a two-tab ViewPager holds a vaccination list
 * and a doctor table. showDatesDialog shows a vaccination's planned and actual dates as
 * dd.MM.yyyy, converts them back to yyyy-MM-dd on OK, and passes them to saveVaccination, which
 * updates or inserts a vaccinations_users row. confirmDelete flags rows with del = 1 instead.
 * After each write, and on page or child change, refreshCurrentFragment reloads the visible tab,
 * and each write also starts VaccinationsUpload on a background thread. The database and the child
 * id come from BaseDiaryActivity through getDatabase and getChildId.
 */
package ru.aldevo.diary;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.Vaccination;
import ru.aldevo.rates.DoctorTableFragment;
import ru.aldevo.rates.VaccinationListFragment;
import ru.aldevo.sync.VaccinationsUpload;
import ru.aldevo.util.AppHelper;

public class DiaryDoctorActivity extends BaseDiaryActivity implements View.OnClickListener {

    /**
     * Index of the selected tab: 0 is the list and 1 is the table. It starts at 0 to match the
     * pager's first page and changes only in onPageSelected.
     */
    private Integer currentPage = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void setupViewPager(ViewPager viewPager) {

        // Fragments are added in this order, so page 0 is VaccinationListFragment and page 1 is
        // DoctorTableFragment. The casts in refreshCurrentFragment depend on this order.
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        adapter.addFragment(new VaccinationListFragment(), getString(R.string.fragment_title_list));
        adapter.addFragment(new DoctorTableFragment(), getString(R.string.fragment_title_table));
        viewPager.setAdapter(adapter);
        // Only page selection is handled. It stores the index, asks for the options menu to be
        // rebuilt, and reloads the fragment now shown.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
                invalidateOptionsMenu();
                refreshCurrentFragment();
            }
        });
    }

    private void refreshCurrentFragment() {
        TabsAdapter ta = (TabsAdapter) viewPager.getAdapter();
        // The refresh call is chosen by page: the list reloads and the table rebuilds, while any
        // other index does nothing. getItem returns the instance that TabsAdapter holds, and
        // instantiateItem keeps that instance the same as the one on screen.
        switch (currentPage) {
            case 0:
                VaccinationListFragment vlf = (VaccinationListFragment) ta.getItem(currentPage);
                vlf.reload();
                break;

            case 1:
                DoctorTableFragment dtf = (DoctorTableFragment) ta.getItem(currentPage);
                dtf.refreshTable();
                break;
        }
    }

    /**
     * Builds one vaccinations_users row for vaccId and the current child. A date given as "" or as
     * the text "null" is stored as SQL NULL, so clearing a field in the dialog removes that date.
     * date_edit is always set to NULL and del to 0, which also restores a row that confirmDelete
     * had flagged.
     */
    private void saveVaccination(String vaccId, String datePlan, String dateFact) {
        ContentValues values = new ContentValues();
        try {
            values.put("id_vacc", vaccId);
            values.put("id_children", getChildId());

            if (datePlan.equals("null") || datePlan.equals("")) {
                values.put("date_plan", (String) null);
            } else {
                values.put("date_plan", datePlan);
            }

            if (dateFact.equals("null") || dateFact.equals("")) {
                values.put("date_fact", (String) null);
            } else {
                values.put("date_fact", dateFact);
            }

            values.putNull("date_edit");
            values.put("del", 0);

            // A matching row is updated whatever its del flag; only when none exists is a new row
            // inserted. This way, repeated saves for the same vaccine and child do not add more
            // rows.
            if (hasVaccination(vaccId)) {
                Log.d("DiaryDoctorActivity", "update " + vaccId);
                getDatabase().update("vaccinations_users", values, "id_vacc=" + vaccId + " and id_children=" + getChildId(), null);
            } else {
                Log.d("DiaryDoctorActivity", "insert " + vaccId);
                getDatabase().insert("vaccinations_users", null, values);
            }
            values.clear();

            // The visible tab is refreshed before the upload thread starts, so the screen shows
            // the local write without waiting for that thread.
            refreshCurrentFragment();
            // Starts VaccinationsUpload on a new thread once the local write is done.
            syncData();

        } catch (SQLiteException e) {
            // A query failure is only logged. The statements after the failing call are skipped,
            // so the tab is not refreshed and no upload starts.
            Log.e(DiaryDoctorActivity.class.getSimpleName(), "Could not execute the query");
        }
    }

    /**
     * Returns true when at least one row matches vaccId and the current child, whatever its del
     * flag. Any failure, SQL or otherwise, leaves the result false, and the finally block closes
     * the cursor in every case.
     */
    private Boolean hasVaccination(String vaccId) {
        Boolean result = false;
        Cursor c = null;
        try {
            final String sql = "select id from vaccinations_users where id_vacc=" + vaccId + " and id_children=" + getChildId();
            c = getDatabase().rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                result = c.moveToFirst();
            }
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        } catch (Throwable ignored) {
            // any other failure leaves the current result
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return result;
    }

    private void colorTabs() {
        // Colours each tab view by position from R.array.tab_colors, so the array needs at least
        // as many entries as there are tabs (two here). The walk assumes the TabLayout's first
        // child is the LinearLayout holding the tab views.
        int[] colors = getResources().getIntArray(R.array.tab_colors);

        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout tab = (LinearLayout) linearLayout.getChildAt(i);
            tab.setBackgroundColor(colors[i]);
        }

    }

    @Override
    protected void onChildChanged() {

        // The visible tab reloads whenever BaseDiaryActivity reports that the child has changed.
        refreshCurrentFragment();
    }

    public void syncData() {
        // Each call starts its own new thread running VaccinationsUpload.sync with this activity.
        // Nothing here waits for these threads or puts them in order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VaccinationsUpload vs = new VaccinationsUpload();
                vs.sync(DiaryDoctorActivity.this);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.diary_doctor);

        setupToolbar();

        // Find the view pager that will allow the user to swipe between fragments
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        // Find the tab layout that shows the tabs
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager takes the tab titles from getPageTitle and creates the tab views.
        // colorTabs has to run after it, because those views do not exist before then.
        tabLayout.setupWithViewPager(viewPager);
        colorTabs();

        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);

        if (AppHelper.getPayVariant() == 2) {

            AppHelper.applyThemeBackground(rlRoot);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the bar shows no items. The
        // invalidateOptionsMenu call made on page change reruns this method with the same result.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pager adapter holding parallel lists of fragments and titles, indexed by page. addFragment
     * must be called for every page before the adapter is set on the pager, because getCount reads
     * the size of the fragments list.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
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

        // After the activity is recreated the pager shows the fragments the FragmentManager kept:
        // keep those, so refreshCurrentFragment reaches the tab shown.
        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            fragments.set(position, (Fragment) super.instantiateItem(container, position));
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Dates in vaccination are stored as yyyy-MM-dd and shown as dd.MM.yyyy: the same day, month
     * and year in reversed order with dots instead of dashes. TYPE_NULL keeps the soft keyboard
     * away, so the fields get their dates only from the pickers.
     */
    public void showDatesDialog(final Vaccination vaccination) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        View convertView = mInflater.inflate(R.layout.dialog_doctor, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(convertView);

        final SimpleDateFormat fmtDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        final SimpleDateFormat fmtDateDb = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        final EditText datePlan = (EditText) convertView.findViewById(R.id.edittext_date_plan);
        final EditText dateFact = (EditText) convertView.findViewById(R.id.edittext_date_fact);
        datePlan.setInputType(InputType.TYPE_NULL);
        dateFact.setInputType(InputType.TYPE_NULL);

        Date tempDatePlan = null;
        Date tempDateFact = null;

        // A date that fails to parse ends the block early, so any later field stays empty. A field
        // whose Date stays null gets a picker that opens on the current date.
        try {
            if (vaccination.datePlan != null) {
                tempDatePlan = fmtDateDb.parse(vaccination.datePlan);
                datePlan.setText(fmtDate.format(tempDatePlan));
            }

            if (vaccination.dateFact != null) {
                tempDateFact = fmtDateDb.parse(vaccination.dateFact);
                dateFact.setText(fmtDate.format(tempDateFact));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Each picker receives the parsed Date as its starting point and writes the chosen day
        // back into its EditText using fmtDate.
        datePlan.setOnClickListener(new PlanDatePicker(DiaryDoctorActivity.this, tempDatePlan, datePlan, fmtDate));

        dateFact.setOnClickListener(new FactDatePicker(DiaryDoctorActivity.this, tempDateFact, dateFact, fmtDate));

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String datePlanFormatted = "";
                        String dateFactFormatted = "";
                        try {
                            // An empty field stays "", which saveVaccination stores as NULL.
                            // saveVaccination runs in finally, so it also runs after a parse
                            // failure, with the dates converted before that point and "" for the
                            // rest.
                            if (!datePlan.getText().toString().equals("")) {
                                final Date tempDatePlan = fmtDate.parse(datePlan.getText().toString());
                                datePlanFormatted = fmtDateDb.format(tempDatePlan);
                            }
                            if (!dateFact.getText().toString().equals("")) {
                                final Date tempDateFact = fmtDate.parse(dateFact.getText().toString());
                                dateFactFormatted = fmtDateDb.format(tempDateFact);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } finally {
                            saveVaccination(Integer.toString(vaccination.id), datePlanFormatted, dateFactFormatted);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Marks the current child's rows of that vaccine as deleted (del = 1) rather than removing
     * them.
     */
    public void confirmDelete(final String vaccId) {
        final AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle(R.string.action_delete_item)
                .setMessage(R.string.confirm_delete_vaccination)
                .setIcon(R.drawable.ic_delete_black_24dp)
                .setPositiveButton(R.string.action_delete_item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ContentValues values = new ContentValues();
                        try {
                            // Sets del = 1 and clears date_edit on every row for this vaccine and
                            // the current child. The row stays in the table, so a later
                            // saveVaccination for the same vaccine updates it back to del = 0.
                            values.put("del", 1);
                            values.putNull("date_edit");
                            getDatabase().update("vaccinations_users", values, "id_vacc=" + vaccId + " and id_children=" + getChildId(), null);
                            // As in saveVaccination, the tab is refreshed before the upload
                            // starts. On a query error neither step happens, but the dialog still
                            // closes.
                            refreshCurrentFragment();
                            syncData();
                        } catch (SQLiteException e) {
                            Log.e(getClass().getSimpleName(), "Could not execute the query");
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        ad.show();
    }
}
