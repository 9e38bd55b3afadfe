package com.solvolio.utility.android;

import com.solvolio.utility.WorkState;

/**
 * A unit of work for a {@link QueuedAsyncTaskRunner}: onPreExecute runs on the main thread when the
 * unit is submitted, doInBackground on the runner's thread, and onPostExecute back on the main
 * thread. Both run even for a cancelled unit, so they should check {@link #getWorkState()}.
 */
public abstract class AsyncWorkUnit<T> {
    private final StandardWorkState m_workState = new StandardWorkState();

    /**
     * @return the state that is cancelled when this unit is cancelled; long background work polls it.
     */
    public final WorkState getWorkState() {
        return m_workState;
    }

    protected void onPreExecute() {
    }

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }
}
