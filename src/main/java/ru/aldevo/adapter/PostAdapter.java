/*
 * Shows post items as list rows with a title, a pro marker and an arrow icon, and gives age
 * entries a layout of their own. The row type and icon depend on the item's type, level and pro
 * flag, on the row position, and on AppHelper.getPayVariant. getItemViewType and getViewTypeCount
 * must agree, so that the list only hands back a recycled view with the matching layout.
 */
package ru.aldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.aldevo.aldevo.R;
import ru.aldevo.model.PostItem;
import ru.aldevo.util.AppHelper;

public class PostAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<PostItem> items;

    public PostAdapter(Context context, ArrayList<PostItem> items) {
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
        return position;
    }

    // Age rows and other rows have their own layouts, so each is recycled only as its own type.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // Only type 2 at level 0 counts as an age entry (type 1) and gets its own layout.
    @Override
    public int getItemViewType(int position) {
        PostItem item = (PostItem) getItem(position);
        // For example, type 2 at level 1 and type 1 at level 0 both use the plain layout, view
        // type 0.
        return ((item.type == 2) && (item.level == 0)) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        PostItem item = (PostItem) getItem(position);

        // Computed once and used both for the layout and for the icon branch below.
        Boolean is_age = getItemViewType(position) == 1;

        // The layout is chosen only on first inflation. A recycled view comes from a row of the
        // same view type, so it already has the right layout.
        if (view == null) {
            if (is_age){
                view = inflater.inflate(R.layout.item_post_age, parent, false);
            }
            else{
                view = inflater.inflate(R.layout.item_post, parent, false);
            }
        }

        TextView name = (TextView) view.findViewById(R.id.tvTitle);
        name.setText(item.title);

        TextView descr = (TextView) view.findViewById(R.id.tvDescr);
        descr.setText(item.title);

        ImageView ivProIcon = (ImageView) view.findViewById(R.id.ivPro);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivArrow);


        // With pay variant 1, every row, age or not, shows the pro marker according to its flag
        // and an icon that cycles by position.
        if (AppHelper.getPayVariant() == 1) {

            ivProIcon.setVisibility(item.pro == 1 ? View.VISIBLE : View.GONE);

            // The checks run in order, so divisibility by 4 wins over 3 and 2: positions 0 and 8
            // give icon 04, 6 and 9 give 03, 10 gives 02, and 5 gives 01.
            if (position % 4 == 0) {
                ivIcon.setImageResource(R.drawable.bl_cat_button_04);
            } else if (position % 3 == 0) {
                ivIcon.setImageResource(R.drawable.bl_cat_button_03);
            } else if (position % 2 == 0) {
                ivIcon.setImageResource(R.drawable.bl_cat_button_02);
            } else {
                ivIcon.setImageResource(R.drawable.bl_cat_button_01);
            }
        } else {

            if (is_age) {

                // the pro icon keeps its current visibility for age items
                switch (position) {
                    case 0:
                        ivIcon.setImageResource(R.drawable.bb_2_iconlist_01);
                        break;
                    case 1:
                        ivIcon.setImageResource(R.drawable.bb_2_iconlist_02);
                        break;
                    case 2:
                        ivIcon.setImageResource(R.drawable.bb_2_iconlist_03);
                        break;
                    case 3:
                        ivIcon.setImageResource(R.drawable.bb_2_iconlist_04);
                        break;
                    case 4:
                        ivIcon.setImageResource(R.drawable.bb_2_iconlist_05);
                        break;
                    case 5:
                        ivIcon.setImageResource(R.drawable.bb_2_iconlist_06);
                        break;
                    default:
                        ivIcon.setImageResource(R.drawable.bb_2_iconlist_01);
                        break;
                }

            } else {
                // In this variant, non-age rows hide the pro marker and show the pro flag through
                // the arrow icon instead.
                ivProIcon.setVisibility(View.GONE);
                if (item.pro == 1) {
                    ivIcon.setImageResource(R.drawable.bl_cat_button_02);
                } else {
                    ivIcon.setImageResource(R.drawable.bl_cat_button_01);
                }
            }
        }
        return view;
    }
}
