/*
 * Shows every vaccination that is not deleted in a list, joined with the main child's non-deleted
 * record when one exists. onCreate opens the database and loads the rows, and onDestroyView closes
 * the database. reload refills the vaccinations list and sets a new adapter only when that list
 * has rows.
 */
package ru.aldevo.rates;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import ru.aldevo.aldevo.R;
import ru.aldevo.adapter.DoctorsAdapter;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.model.Vaccination;

public class VaccinationListFragment extends ListFragment {
	private BabyDatabase dbHelper;
	private SQLiteDatabase database;
	private Context context;
	
	private ArrayList<Vaccination> vaccinations = new ArrayList<>();
	
	private void setupAdapter() {
		DoctorsAdapter vaccinationAdapter;
		
		// When no rows load, the adapter that was already set stays in place.
		if(vaccinations.size() > 0){
			vaccinationAdapter = new DoctorsAdapter(this.context, vaccinations);
			this.setListAdapter(vaccinationAdapter);
		}
	}
	
	private void loadVaccinations() {
		Cursor cursor;
		Vaccination vaccinationItem;
		
		cursor = null;
		try{
			// Cleared before the query, so a failed query leaves the list empty.
			vaccinations.clear();
			
			// When no record joins, the vu columns are null, and Cursor returns 0 from getInt and
			// null from getString for them. There is no ORDER BY, so the row order is whatever
			// SQLite returns.
			cursor = database.rawQuery(	"select v.id, v.name, v.tip, v.age, v.days, v.lang, vu.id_children, " +
										"vu.date_plan, vu.date_fact, vu.del, vu.date_edit " +
										"from " + "vaccinations" + " v " +
										"left join " + "vaccinations_users" + " " +
										"vu on vu.id_vacc=v.id and vu.del=0 and exists(select * from children where is_main=1 and del=0 and id=vu.id_children)" +
										"where v.del=0 ", null);
			if((cursor != null) && (cursor.moveToFirst())){
				do{
					vaccinationItem = new Vaccination(
						cursor.getInt(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("name")),
						cursor.getString(cursor.getColumnIndex("tip")),
						cursor.getString(cursor.getColumnIndex("age")),
						cursor.getInt(cursor.getColumnIndex("days")),
						cursor.getString(cursor.getColumnIndex("date_plan")),
						cursor.getString(cursor.getColumnIndex("date_fact")),
						cursor.getInt(cursor.getColumnIndex("del")),
						cursor.getString(cursor.getColumnIndex("date_edit")),
						cursor.getString(cursor.getColumnIndex("lang")),
						cursor.getInt(cursor.getColumnIndex("id_children")),
						cursor.getInt(cursor.getColumnIndex("id_children"))
					);
					
					vaccinations.add(vaccinationItem);
				}while(cursor.moveToNext());
			}
		}catch(SQLiteException e){
			Log.e(getClass().getSimpleName(), "Could not execute the query");
		} finally {
			//close the cursor
			if (cursor != null){
				if (!cursor.isClosed()) cursor.close();
			}
		}
	}
	
	public void reload(){
		loadVaccinations();
		setupAdapter();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getActivity();
		dbHelper = new BabyDatabase(context);
		dbHelper.open();
		database = dbHelper.db;
		
		// This runs before the view exists. ListFragment keeps the adapter and attaches it once
		// its list view is created.
		reload();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_doctor_list, parent, false);
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		
		//close db
		if(database.isOpen())
			database.close();
		// Pairs with the open in onCreate, although it runs when the view is destroyed.
		dbHelper.close();
	}
	
}
