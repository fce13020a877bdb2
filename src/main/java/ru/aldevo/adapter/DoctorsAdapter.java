/*
 * Binds a list of Vaccination entries to item_doctor rows, showing name, age and the plan and fact
 * dates reformatted from yyyy-MM-dd to day, month name and year. Each row's menu icon gets a
 * DoctorMenuClickListener holding this adapter and the row position, so popup actions can find the
 * entry again.
 */
package ru.aldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.Vaccination;

public class DoctorsAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<Vaccination> items;
	LayoutInflater inflater;
	
	public DoctorsAdapter(Context context, ArrayList<Vaccination> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when entries are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as is; every text field and the menu listener are set again
		// below, so no value from the previous entry survives.
		if (view == null) {
			view = inflater.inflate(R.layout.item_doctor, parent, false);
		}

		Vaccination item = (Vaccination) getItem(position);
		SimpleDateFormat outsdf = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
		SimpleDateFormat insdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		String sPlan = "";
		String sFact = "";
		
		// Both dates share one try, so a planDate that fails to parse skips factDate too and both
		// stay blank; a null date also stays blank.
		try {
			if (item.planDate != null)
				sPlan = outsdf.format(insdf.parse(item.planDate));
			if (item.factDate != null)
				sFact = outsdf.format(insdf.parse(item.factDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		((TextView) view.findViewById(R.id.textName)).setText(item.name);
		((TextView) view.findViewById(R.id.textSrok)).setText(context.getString(R.string.Age) + 
					": " + item.age);
		((TextView) view.findViewById(R.id.textDataPlan)).setText(context.getString(R.string.Date_plan) + 
				": " + sPlan);
		((TextView) view.findViewById(R.id.textDataFact)).setText(context.getString(R.string.Date_fact) + 
				": " + sFact);

		ImageView ivMenu = (ImageView) view.findViewById(R.id.ivMenu);
		ivMenu.setOnClickListener(new DoctorMenuClickListener(this, position));	   
		
		return view;
	}
}
