/*
 * WorkManager worker whose doWork only writes a debug log line and reports success; running it
 * does nothing else.
 */
package com.dorvovex.moon.utility;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyFirebaseWorker extends Worker {

    private static final String TAG = "FirebaseWorker";
    public MyFirebaseWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        // success means WorkManager will not retry this run.
        return Result.success();
    }
}
