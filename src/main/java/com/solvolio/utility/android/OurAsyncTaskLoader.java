package com.solvolio.utility.android;

import android.content.Context;
import android.content.Intent;

import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * An AsyncTaskLoader that keeps its last result, releases results it no longer needs, and sends
 * local broadcasts when a background load starts and finishes.
 */
public abstract class OurAsyncTaskLoader<D> extends AsyncTaskLoader<D> {
    private D m_data;

    public OurAsyncTaskLoader(Context context) {
        super(context);
    }

    /**
     * Loads the data on the background thread.
     */
    protected abstract D loadInBackgroundCore();

    /**
     * @return the local broadcast action sent when a load starts, or null for none
     */
    public abstract String getLoadingStartedIntentAction();

    /**
     * @return the local broadcast action sent when a load finishes, or null for none
     */
    public abstract String getLoadingFinishedIntentAction();

    /**
     * Releases what the data holds, such as an open cursor, once the loader no longer needs it.
     * Data that holds nothing needs no release, so this does nothing unless overridden.
     */
    protected void releaseResources(D data) {
    }

    @Override
    public final D loadInBackground() {
        sendBroadcast(getLoadingStartedIntentAction());
        try {
            return loadInBackgroundCore();
        } finally {
            sendBroadcast(getLoadingFinishedIntentAction());
        }
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            releaseResources(data);
            return;
        }
        D oldData = m_data;
        m_data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (m_data != null) {
            deliverResult(m_data);
        }
        if (takeContentChanged() || m_data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        releaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (m_data != null) {
            releaseResources(m_data);
            m_data = null;
        }
    }

    private void sendBroadcast(String action) {
        if (action != null) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(action));
        }
    }
}
