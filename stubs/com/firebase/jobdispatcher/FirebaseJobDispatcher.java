// Stand-in for the FirebaseJobDispatcher: mustSchedule runs the job at once on the main looper: it makes
// the job's JobService, attaches it to the application context and calls its onStartJob with the tag.
package com.firebase.jobdispatcher;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(final Job job) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    job.service.newInstance().runJob(driver.context, job.tag);
                } catch (InstantiationException | IllegalAccessException e) {
                    Log.e("FirebaseJobDispatcher", "cannot start " + job.service.getName(), e);
                }
            }
        });
    }
}
