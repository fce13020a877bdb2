/*
 * Lists the event groups that are not deleted, in id order, and opens DiaryEventsActivity for the
 * tapped group. loadGroups both refills the list and sets the adapter; it runs once in onCreate,
 * so changes made while this screen is open show only after it is recreated.
 */
package ru.aldevo.diary;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import ru.aldevo.adapter.DiaryEventGroupsAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.model.EventGroup;
import ru.aldevo.util.AppHelper;

/**
 * The event groups (table events_groups, filled by EventGroupsDownload). A group opens its events in
 * DiaryEventsActivity.
 */
public class DiaryEventsGroupsActivity extends BaseDiaryActivity {
	/**
	 * Refilled by loadGroups; the click handler indexes it by list position.
	 */
	private ArrayList<EventGroup> groups = new ArrayList<EventGroup>();
	private ListView listView;

	/**
	 * The group's version (1 or 2) is its type, which picks the row icon outside pay variant 1.
	 */
	private void loadGroups() {
		Cursor cursor = null;
		try {
			groups.clear();
			// Soft-deleted groups (del 1) are left out; ordering by id keeps positions stable
			// across loads.
			cursor = getDatabase().rawQuery("select id, name, description, version from events_groups " +
					"where del = 0 order by id", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					groups.add(new EventGroup(
							cursor.getInt(cursor.getColumnIndex("id")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getString(cursor.getColumnIndex("description")),
							cursor.getInt(cursor.getColumnIndex("version"))));
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not execute the query");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// With no groups the adapter is removed, and the ListView shows tvEmpty as set in
		// onCreate.
		listView.setAdapter(groups.size() > 0 ? new DiaryEventGroupsAdapter(this, groups) : null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_events_groups);
		setupToolbar();

		listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.tvEmpty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventGroup group = groups.get(position);
				Intent intent = new Intent(DiaryEventsGroupsActivity.this, DiaryEventsActivity.class);
				// Sent as a string because DiaryEventsActivity reads it with getStringExtra and
				// binds it into its query.
				intent.putExtra("id_group", Integer.toString(group.id));
				intent.putExtra("name_group", group.name);
				startActivity(intent);
			}
		});

		loadGroups();

		RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
		if (AppHelper.getPayVariant() == 2) {
			AppHelper.applyThemeBackground(rlRoot);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
