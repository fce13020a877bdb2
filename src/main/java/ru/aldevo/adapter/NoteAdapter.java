/*
 * Binds a list of diary notes to list rows, each showing a date and a time taken from one stored
 * string, the description, and a menu icon. The adapter keeps the context, inflater and list it
 * was given; the list is assigned, not copied. Each bind attaches a new NoteMenuClickListener that
 * holds the row position, and the popup menu later uses that position to find the note.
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
import ru.aldevo.model.DiaryNote;

public class NoteAdapter extends BaseAdapter {

    /**
     * NoteMenuClickListener and NoteMenuItemClickListener also read this context, and the second
     * casts it to the notes activity, so the adapter must be built with that activity.
     */
    Context context;
    LayoutInflater inflater;
    ArrayList<DiaryNote> items;

    public NoteAdapter(Context context, ArrayList<DiaryNote> items) {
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
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_note, parent, false);
        }
        DiaryNote note = (DiaryNote) getItem(position);

        // The formats are built on each bind with the default locale; a stored value whose time
        // part is 14:05 gives the time label 14:05 and a date label with the month written out in
        // full.
        SimpleDateFormat dateSourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat dateTargetFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        SimpleDateFormat timeTargetFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        String dateString = "";
        String timeString = "";
        try {
            // An empty date skips parsing, and both labels stay blank.
            if (!note.date.equals("")) {
                Date date = dateSourceFormat.parse(note.date);
                dateString = dateTargetFormat.format(date);
                timeString = timeTargetFormat.format(date);
            }
        } catch (ParseException e) {
            // A date that doesn't match the source pattern leaves both labels blank; the rest of
            // the row is still set.
            e.printStackTrace();
        }

        ((TextView) view.findViewById(R.id.textDate)).setText(dateString);
        ((TextView) view.findViewById(R.id.textTime)).setText(timeString);

        ((TextView) view.findViewById(R.id.textDescription)).setText(note.description);

        View menuIcon = view.findViewById(R.id.ivMenu);
        // A new listener is made on each bind, so the icon of a recycled row points at its current
        // position, not its earlier one.
        menuIcon.setOnClickListener(new NoteMenuClickListener(this,position));

        return view;
    }
}
