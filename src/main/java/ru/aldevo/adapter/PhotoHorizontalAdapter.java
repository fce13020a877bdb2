/*
 * Backs a RecyclerView strip that shows one Picasso-loaded image for each SlideshowImage url.
 * Items are inflated from item_photo_horizontal, and an item set to full width is switched to wrap
 * its content so several can sit in a row. PhotoItemTouchListener, added to the RecyclerView on
 * its own, passes touch events through a GestureDetector. It reports taps and long presses to an
 * OnPhotoClickListener along with the child's position.
 */
package ru.aldevo.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.SlideshowImage;

/**
 * Horizontal strip of photos.
 */
public class PhotoHorizontalAdapter extends RecyclerView.Adapter<PhotoHorizontalAdapter.PhotoViewHolder> {

    /**
     * Kept by reference, so the caller's list is the data set.
     */
    private ArrayList<SlideshowImage> photos;    

    public PhotoHorizontalAdapter(Context context, ArrayList<SlideshowImage> data) {
    	photos = data;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder viewHolder, int i) {
    	SlideshowImage photo = photos.get(i);
    	// imageUrl is the same field FeedbackAdapter fills before opening
    	// the slideshow.
    	String url = photo.getImageUrl();
        // No placeholder or resize is set, so the image loads at the size Picasso decodes it.
        Picasso.get().load(url).into(viewHolder.imageView, new Callback() {
            @Override
            public void onSuccess() {
            	
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo_horizontal, viewGroup, false);
        // Only MATCH_PARENT is changed, and a fixed width from the layout is kept.
        if (v.getLayoutParams().width == RecyclerView.LayoutParams.MATCH_PARENT) {
            v.getLayoutParams().width = RecyclerView.LayoutParams.WRAP_CONTENT;
        }
        return new PhotoViewHolder(v);
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public PhotoViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.horizontal_item_view_image);
        }
    }

    public interface OnPhotoClickListener {
        /*
        * Handling normal clicks
        * @param v
        * @param position of the clicked item
        * */
        void onItemClick(View v, int position);

        /*
        * Handling long clicks
        * @param v
        * @param position of the clicked item
        * */
        void onItemLongClick(View v, int position);
    }

    /*
    * PhotoItemTouchListener is used to have a reference for click listeners like onItemClick and
    * onItemLongClick.
    * To use the added features like handling normal clicks and long clicks we have to instantiate
    * this class.
    * */
    public static class PhotoItemTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * May be null, and then no clicks are reported while touches still pass through.
         */
        private OnPhotoClickListener listener;

        private GestureDetector gestureDetector;

        public PhotoItemTouchListener(Context context, final RecyclerView recyclerView, final OnPhotoClickListener listener) {
            this.listener = listener;

            // The detector sees only the events passed to it from onInterceptTouchEvent, so its
            // gestures depend on that method's conditions.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes onTouchEvent return true for the lifting of a tap, and
                    // that is what triggers onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The long press fires from the detector after the down event, so the child is
                    // found again from that event's coordinates.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }


        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

            // The condition short-circuits, so when no child is under the finger or listener is
            // null the event never reaches the detector. A tap that starts between items is
            // therefore not seen.
            if(child != null && listener != null && gestureDetector.onTouchEvent(motionEvent)){
            	// The click reports the child's ImageView, not the whole item view.
            	ImageView imageView = child.findViewById(R.id.horizontal_item_view_image);
                listener.onItemClick(imageView, recyclerView.getChildAdapterPosition(child));
            }

            // Always false, so the RecyclerView never claims the gesture, scrolling and child
            // touches work as usual, and onTouchEvent is not called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }
    
}
