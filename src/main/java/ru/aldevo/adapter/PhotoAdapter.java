/*
 * Binds diary photos to list rows: a formatted date, a labelled description, a thumbnail that
 * Picasso loads from the API server, and a marker for the main photo. Image URLs are built from
 * AppHelper.getApiUrl, the shared photo directory, and the file name plus .jpg. Tapping a
 * thumbnail builds a slide for every photo in the list and opens the slideshow at that row. The
 * row menu goes through PhotoMenuClickListener and PhotoMenuItemClickListener, which cast the
 * context to the photos activity.
 */
package ru.aldevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.Photo;
import ru.aldevo.model.SlideshowImage;
import ru.aldevo.util.AppHelper;

public class PhotoAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<Photo> items;

    /**
     * A path relative to the API URL; getPhotoDirectory hands the same value to the slideshow
     * click handler.
     */
    private static String photoDirectory = "images/diary_photos/";

    static String getPhotoDirectory() {
        return photoDirectory;
    }

    public PhotoAdapter(Context context, ArrayList<Photo> items) {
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
        // Ids are positions, so they change when photos are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_photo, parent, false);
        }
        Photo photo = (Photo) getItem(position);

        // Source dates carry no time part; the target format writes the month out in full in the
        // default locale.
        SimpleDateFormat targetFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String pubDate = "";
        try {
            // A null or empty date gives a blank label, as a date that is not "yyyy-MM-dd" does.
            if (photo.date != null && !photo.date.equals("")) {
                pubDate = targetFormat.format(sourceFormat.parse(photo.date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextView date = (TextView) view.findViewById(R.id.textData);
        date.setText(pubDate);

        TextView descr = (TextView) view.findViewById(R.id.textDescription);
        descr.setText(String.format("%s: %s", context.getString(R.string.description), photo.description));

        ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
        // The slide image url below is the same URL, so keep the two in step.
        String path = AppHelper.getApiUrl(context) + photoDirectory + photo.fileName + ".jpg";
        loadThumbnail(ivPhoto, path);

        ImageView ivMain = (ImageView) view.findViewById(R.id.ivMain);
        // Only main equal to 1 shows the marker. Every other value sets GONE, which also clears
        // the marker on recycled rows.
        ivMain.setVisibility(photo.main == 1 ? View.VISIBLE : View.GONE);


        // The tag holds the row position, while the click handler below uses the captured final
        // position.
        ivPhoto.setTag(position);// тэг
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides are rebuilt from the whole current list on each tap, and position
                // picks the first slide shown. The id is the photo id; the text is the
                // description, or "" when it is null.
                ArrayList<SlideshowImage> slides = new ArrayList<>();

                for (int i=0; i<items.size(); i++){
                    Photo slidePhoto = items.get(i);
                    SlideshowImage slide = new SlideshowImage();

                    slide.setId(Integer.toString(slidePhoto.id));
                    slide.setText(AppHelper.firstNonNull(slidePhoto.description, ""));
                    slide.setImageUrl(AppHelper.getApiUrl(context) + getPhotoDirectory() + slidePhoto.fileName + ".jpg");
                    slide.ignoreExtra(slidePhoto.extra);

                    slides.add(slide);
                }

                // The slideshow receives the activity, the tapped view, a title from resources,
                // the start index and the slide list; this cast requires the context to be an
                // Activity.
                AppHelper.openSlideshow((Activity) context, v, context.getString(R.string.diary_photos), position, false, slides, 3);
            }
        });

        View menuIcon = view.findViewById(R.id.ivMenu);
        menuIcon.setOnClickListener(new PhotoMenuClickListener(this,position));

        return view;
    }

    private void loadThumbnail(final ImageView iv, final String path) {
        if (path == null) return;

        // fit together with centerInside scales the whole image to the view's bounds without
        // cropping, and the placeholder shows until the load ends.
        RequestCreator requestCreator = Picasso.get().load(path);
        requestCreator.fit();
        requestCreator.centerInside();
        requestCreator.placeholder(R.drawable.progress_animation);
        // Both callbacks only log the URL, and no error image is set.
        requestCreator.into(iv, new Callback() {
            @Override
            public void onSuccess() {
                Log.i("PhotoListAdapter", "Picasso Success Loading Thumbnail - " + path);
            }

            @Override
            public void onError(Exception ex) {
                Log.i("PhotoListAdapter", "Picasso Error Loading Thumbnail Small - " + path);
            }
        });
    }

}
