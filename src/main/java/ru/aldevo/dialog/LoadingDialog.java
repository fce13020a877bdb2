package ru.aldevo.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal progress dialog shown while data loads: a spinner with a title and a status message that
 * can change while it is shown.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }
}
