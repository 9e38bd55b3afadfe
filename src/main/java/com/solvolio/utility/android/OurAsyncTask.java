package com.solvolio.utility.android;

import android.os.AsyncTask;

/**
 * An AsyncTask whose tasks run in parallel on the shared thread pool rather than one at a time.
 */
@SuppressWarnings("deprecation")
public abstract class OurAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * Starts the task on {@link AsyncTask#THREAD_POOL_EXECUTOR} with no parameters.
     * @return the task, for the caller to keep (for example to cancel it).
     */
    public static <T extends OurAsyncTask<Void, ?, ?>> T execute(T task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        return task;
    }
}
