/*
 * Binds growth measurement records to list rows: a formatted date, height, weight, head and body
 * values with their labels, an age text, and a menu icon that leads through RateMenuClickListener
 * to the rates activity. The whole row is filled inside one try block that depends on the date
 * parsing.
 */
package ru.aldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.RateRecord;

public class RateAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<RateRecord> items;

    public RateAdapter(Context context, ArrayList<RateRecord> items) {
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
        // On an empty list this returns null instead of indexing; on a non-empty list, an
        // out-of-range position still throws.
        if (items.size() > 0) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_rate, parent, false);
        }
        RateRecord rate = (RateRecord) getItem(position);

        // Only a date is parsed. The weight below is rounded to no decimals, so 3.6 shows as 4.
        SimpleDateFormat targetFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // If the date is not yyyy-MM-dd, none of the labels and not the menu listener are set, so
        // a recycled view keeps the previous record's content.
        try {
            Date date = sourceFormat.parse(rate.date);
            String dateString = targetFormat.format(date);

            ((TextView) view.findViewById(R.id.textData)).setText(dateString);
            ((TextView) view.findViewById(R.id.textRost)).setText(context.getString(R.string.rost) + ": " + rate.height);
            ((TextView) view.findViewById(R.id.textVes)).setText(context.getString(R.string.ves) + ": " + String.format("%.0f", rate.weight));
            ((TextView) view.findViewById(R.id.textHead)).setText(context.getString(R.string.head_abbrev) + ": " + rate.head);
            ((TextView) view.findViewById(R.id.textBody)).setText(context.getString(R.string.body_abbrev) + ": " + rate.body);
            ((TextView) view.findViewById(R.id.tvAge)).setText(rate.age);

            View menuIcon = view.findViewById(R.id.ivMenu);
            // A new listener on each bind keeps a recycled row's menu tied to its current
            // position.
            menuIcon.setOnClickListener(new RateMenuClickListener(this,position));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return view;
    }
}
