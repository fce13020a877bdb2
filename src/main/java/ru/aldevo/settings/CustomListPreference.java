/*
 * Extends ListPreference so that one registered DialogClosedListener receives the dialog's
 * positive or negative result before the base class handles the close.
 */
package ru.aldevo.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class CustomListPreference extends ListPreference {

    private DialogClosedListener listener;

    public interface DialogClosedListener {
        void onDialogClosing(boolean positiveResult);
    }

    public CustomListPreference(Context context) {
        super(context);
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(DialogClosedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // setListener must have been called before the dialog closes, because the listener is
        // called here without a null check.
        listener.onDialogClosing(positiveResult);
        super.onDialogClosed(positiveResult);
    }


}
