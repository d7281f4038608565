/*
 * A WorkManager worker whose doWork does no work and always reports success, so any request that
 * runs it finishes immediately.
 */
package com.dorvovex.moon.widget.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class BugFixWorker extends Worker {

    public BugFixWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }

}
