// Stand-in for the job dispatcher's JobService (obfuscated name s): a(r) = onStartJob, b(r) = onStopJob.
// FirebaseJobDispatcher runs it on the application context with the job's tag.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class s extends Service {
    public abstract boolean a(r job);

    public abstract boolean b(r job);

    void runJob(Context context, String tag) {
        attachBaseContext(context);
        onCreate();
        a(new r(tag));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
