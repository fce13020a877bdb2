/*
 * A ListView whose layout of its child rows can be switched off with a flag.
 */
package ru.aldevo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BlockingListView extends ListView {
    private boolean layoutBlocked = false;

    public BlockingListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected void layoutChildren()
    {
        // While the flag is set, layout passes skip positioning the rows, so they stay as they
        // were last laid out until the flag is cleared.
        if (!layoutBlocked) {
            super.layoutChildren();
        }
    }

    public void setBlockLayoutChildren(boolean flag)
    {
        layoutBlocked = flag;
    }
}
