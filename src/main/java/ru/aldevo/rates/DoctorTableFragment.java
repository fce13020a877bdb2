/*
 * Builds a vaccination schedule table for the main child: each row holds a vaccination name, the
 * child's age when it is due, and the planned and actual dates if they exist. onCreate keeps the
 * activity as context, onCreateView opens the database and fills the table through refreshTable,
 * and onDestroyView closes the database. loadRows works out each age from the main child's
 * birthday plus the row's days offset, and reformats dates from yyyy-MM-dd to dd.MM.yyyy.
 */
package ru.aldevo.rates;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.joda.time.Period;
import org.joda.time.PeriodType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.adapter.TextRowAdapter;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.model.DoctorRow;
import ru.aldevo.tables.SortableDoctorTableView;
import ru.aldevo.util.AppHelper;

public class DoctorTableFragment extends Fragment {
	
	BabyDatabase dbHelper;
	SQLiteDatabase database;
	
	SortableDoctorTableView tableView;
	List<DoctorRow> rows;
	
	Context context;

	TextRowAdapter adapter;
	
	/**
	 * Rounds the day part. Four weeks or more adds a month, and 12 to 18 days becomes ",5" after
	 * the month. Example: 1 year 2 months 15 days gives "1" plus the year string, then "2,5" plus
	 * the month string. Zero months with 14 days yields the newborns string, because the half
	 * month only appears next to a nonzero month.
	 */
	private String formatAge(Period age) {
		int y, m, d;
		String ageFormatted;
		
		y = age.getYears();
		m = age.getMonths();
		d = age.getDays();
		
		//4 wk or more => 1 month
		if(d >= 28){
			m = m + 1;
			d = 0;
		}
		
		String showHalfMonth = "";
		//12-18d -> add half a month
		if(d >= 12 && d <= 18){
			d = 0;
			showHalfMonth = "," + 5;
		}
		
		if(y == 0 && d == 0 && m == 0) {
			return getString(R.string.newborns);
		}else{
			// Years above 4 use the y5 string and 1 to 4 use the y string; each part starts with a
			// space that trim removes at the end.
			ageFormatted = "" + ((y == 0) ? "" : " " + y + ((y > 4) ? getString(R.string.y5) : getString(R.string.y)));
			ageFormatted += (m == 0) ? "" : " " + m + showHalfMonth + getString(R.string.m);
			ageFormatted += (d == 0) ? "" : " " + d + getString(R.string.d);
			ageFormatted = ageFormatted.trim();
		}
		
		return ageFormatted;
	}
	

	private List<DoctorRow> loadRows(){
		final int LANG_VERSION_RUS_ONLY	= 1;
		final int LANG_VERSION_RUS_ORIG	= 2;
		String conditionVersion;
		
		String name;
		String ageFormatted;
		String datePlan;
		String dateFact;
		String birthDayStr;
		org.joda.time.LocalDate birthday;
		org.joda.time.LocalDate dateNew;
		
		Period age;
		DoctorRow row;
		SimpleDateFormat fmtOut, fmtIn;
		Cursor cursor;
		
		birthDayStr = dbHelper.getMainChildBirthday();
		
		fmtOut = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		fmtIn = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		rows = new ArrayList<>();
		
		conditionVersion = "";
		if(AppHelper.getPayVariant() == 2){
			// Example: with showDataBeforeYear false this adds "and v.version=2 ", and with it
			// true it adds "and v.version in(1,2) ".
			conditionVersion = "and v.version" + ((AppHelper.showDataBeforeYear) ? " in(" + LANG_VERSION_RUS_ONLY + "," + LANG_VERSION_RUS_ORIG + ")" : "=" + LANG_VERSION_RUS_ORIG) + " ";
		}
		
		cursor = null;
		try{
			// The left join keeps every vaccination that is not deleted. Plan and fact dates come
			// only from the main child's non-deleted records, and coalesce turns a missing date
			// into "" for the equals checks below.
			cursor = database.rawQuery("SELECT v.name, v.days, v.age" + ", " +
					"coalesce(date_plan,'') as date_plan, " +
					"coalesce(date_fact,'') as date_fact " +
					"FROM " + "vaccinations" + " v " +
					"LEFT JOIN " + "vaccinations_users" + " vu " +
					"ON vu.id_vacc=v.id and vu.del=0 and exists(select * from children where is_main=1 and del=0 and id=vu.id_children) "+
					"WHERE v.del=0 " + conditionVersion + "ORDER BY v.days", null);
		}catch(SQLiteException e){
			// On failure, checkTables runs and the cursor stays null, so the table gets no rows.
			dbHelper.checkTables();
		}
		
		if((cursor != null) && (cursor.moveToFirst())){
			do{
				name = cursor.getString(cursor.getColumnIndex("name"));

				ageFormatted = "";
				// With no birthday stored, the age column stays blank. Example: 45 days from a
				// birthday on the 10th of a 31-day month is 1 month 14 days, shown as a half
				// month.
				if(!birthDayStr.equals("")){
					birthday = org.joda.time.LocalDate.parse(birthDayStr, org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd"));
					dateNew = birthday.plusDays(cursor.getInt(cursor.getColumnIndex("days")));
					age = new Period(birthday, dateNew, PeriodType.yearMonthDay());
					
					ageFormatted = formatAge(age);
				}
				
				datePlan = cursor.getString(cursor.getColumnIndex("date_plan"));
				dateFact = cursor.getString(cursor.getColumnIndex("date_fact"));
				
				// Both dates share one try, so if the plan date fails to parse, the fact date is
				// left in its raw form too.
				try {
					if(!datePlan.equals("")){
						datePlan = fmtOut.format(fmtIn.parse(datePlan));
					}
					if(!dateFact.equals("")){
						dateFact = fmtOut.format(fmtIn.parse(dateFact));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				row = new DoctorRow(name, ageFormatted, datePlan, dateFact);
				rows.add(row);
			} while (cursor.moveToNext());
		}
		
		if(cursor != null)
			cursor.close();
		
		return rows;
	}
	
	public void refreshTable(){
		// The return value is ignored; refreshTable relies on loadRows replacing the rows field.
		loadRows();
		
		adapter = new TextRowAdapter(context, rows);
		
		tableView.setDataAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view;
		
		dbHelper = new BabyDatabase(context);
		dbHelper.open();
		database = dbHelper.db;
		
		view = inflater.inflate(R.layout.fragment_doctor_table, parent, false);
		tableView = view.findViewById(R.id.tableView);
		
		refreshTable();
		
		return view;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		
		//close db
		if(database.isOpen())
			database.close();
		dbHelper.close();
	}
	
}
