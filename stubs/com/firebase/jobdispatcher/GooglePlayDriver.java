// Stand-in for the job dispatcher's GooglePlayDriver: holds the context the scheduled jobs run on.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
