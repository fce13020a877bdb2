/*
 * Lists every non-deleted rate record of the main child, newest date first, with a context menu
 * whose edit and delete actions hand the chosen record to DiaryRatesActivity. onViewCreated opens
 * the database and calls refresh. refresh reloads items by SQL and installs a new RateAdapter over
 * them, and it is public so it can be called again after data changes. items is shared by the
 * adapter and onContextItemSelected, which indexes it by the clicked row position. onDestroyView
 * closes the database.
 */
package ru.aldevo.rates;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import ru.aldevo.adapter.RateAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.diary.DiaryRatesActivity;
import ru.aldevo.model.RateRecord;
import ru.aldevo.util.DateHelper;

public class RateListFragment extends ListFragment {
    Context context;
    private BabyDatabase dbHelper;
    private SQLiteDatabase database;
    /**
     * Filled in place by loadRates; its order is the row order, so a list position maps straight
     * to a record.
     */
    private ArrayList<RateRecord> items = new ArrayList<>();

    private void updateAdapter() {
        if (items != null) {
            RateAdapter adapter = new RateAdapter(context, items);
            setListAdapter(adapter);
        }
    }

    private void openDatabase() {
        dbHelper = new BabyDatabase(context);
        dbHelper.open();
        database = dbHelper.db;
    }

    private void loadRates() {

        // Cleared first so repeated refreshes replace the records rather than append duplicates.
        items.clear();

        if (database == null) {
            openDatabase();
        }

        try {
            String sqlQuery;

            // The join limits rows to the main child and adds that child's id_server next to each
            // rate's own columns.
            sqlQuery = "select r.*, c.id_server" +
                    " from " + "rates" + " r join children c on c.is_main=1 and c.del=0 and c.id=r.id_children where r.del = 0 order by r.data desc";

            Cursor allDatesCursor = database.rawQuery(sqlQuery, null);
            if (allDatesCursor != null) {
                if (allDatesCursor.moveToFirst()) {
                    do {
                        int id = allDatesCursor.getInt(allDatesCursor.getColumnIndex("id"));
                        String data = allDatesCursor.getString(allDatesCursor.getColumnIndex("data"));
                        float rost = allDatesCursor.getFloat(allDatesCursor.getColumnIndex("rost"));
                        float ves = allDatesCursor.getFloat(allDatesCursor.getColumnIndex("ves"));
                        float head = allDatesCursor.getFloat(allDatesCursor.getColumnIndex("head"));
                        float body = allDatesCursor.getFloat(allDatesCursor.getColumnIndex("body"));
                        int del = allDatesCursor.getInt(allDatesCursor.getColumnIndex("del"));
                        String dateEdit = allDatesCursor.getString(allDatesCursor.getColumnIndex("date_edit"));
                        int idChildren = allDatesCursor.getInt(allDatesCursor.getColumnIndex("id_children"));
                        int idServer = allDatesCursor.getInt(allDatesCursor.getColumnIndex("id_server"));
                        // The last argument is the child's age at this rate's date, formatted by
                        // DateHelper.formatPeriod; the birthday is read again for each row.
                        RateRecord rateRecord = new RateRecord(id, data, rost, ves, head, body, del, dateEdit, idChildren, idServer, DateHelper.formatPeriod(context, dbHelper.getMainChildBirthday(), allDatesCursor.getString(allDatesCursor.getColumnIndex("data"))));
                        items.add(rateRecord);
                    } while (allDatesCursor.moveToNext());

                }
                allDatesCursor.close();
            }
        } catch (SQLiteException e) {
            // On failure items keeps the rows added before the error, and refresh still shows
            // them.
            Log.e(RateListFragment.class.getSimpleName(), "Could not execute the query");
        }
    }

    public void refresh() {
        loadRates();
        updateAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the view returned by getListView() for the menu inflated in onCreateContextMenu.
        registerForContextMenu(getListView());
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes items because the adapter was built over that same list in the
        // same order.
        RateRecord rr = items.get(info.position);
        switch (item.getItemId()) {
            case R.id.delete_item:
                // The cast requires the host activity to be DiaryRatesActivity; the record id is
                // passed as text.
                DiaryRatesActivity activity = (DiaryRatesActivity) getActivity();
                activity.confirmDelete(Integer.toString(rr.id));
                return true;
            case R.id.edit_item:
                ((DiaryRatesActivity) getActivity()).showRateDialog(rr);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is read before super.onCreate; getActivity already returns the host at this
        // point because the fragment is attached.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_diary, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rate_list,
                container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes what openDatabase opened in onViewCreated.
        if (database.isOpen()) {
            database.close();
        }
        dbHelper.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opened before refresh, so loadRates finds a handle and does not open a second one.
        openDatabase();
        refresh();
    }

}
