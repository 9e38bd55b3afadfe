/*
 * Resolves a key-link request into a navigation target on a background task and reports it to a
 * listener on the main thread. startKeyLink replaces any running task, KeyLinkTask queries the
 * key-link manager in doInBackground, and onPostExecute hands the result to onKeyLinkCompleted,
 * which builds a ResourcePanelNavigationRequest or shows an error toast before calling the
 * listener. m_keyLinkTask is the single task these methods share and is null whenever no result is
 * awaited. After close(), startKeyLink throws and late results are dropped.
 */
package com.solvolio.commonlogos.reading;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.KeyLinkResult;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.Closeable;

public class ReadingKeyLinkModel implements Closeable {
    private static String TAG = "ReadingKeyLinkModel";

    /**
     * Set by close(). Both startKeyLink and a finishing task check it, so nothing new starts and
     * no result is delivered after closing.
     */
    private boolean m_closed;
    private final OnKeyLinkListener m_listener;
    /**
     * The most recently started task, or null when idle. It is cleared on completion, cancel() or
     * close(), and isWorking() reports exactly this.
     */
    private KeyLinkTask m_keyLinkTask;

    public ReadingKeyLinkModel(OnKeyLinkListener listener) {
        m_listener = listener;
    }

    public interface OnKeyLinkListener {
        void onResult(ResourcePanelNavigationRequest request);
    }

    public boolean isWorking() {
        return m_keyLinkTask != null;
    }

    /**
     * The optional flag decides failure handling: when true, a failed resolution opens the
     * request's override resource if there is one, or yields null, instead of showing an error
     * toast.
     */
    public void startKeyLink(KeyLinkRequest request, boolean optional) {
        verifyNotClosed();

        // Only the newest request is followed. The older task is cancelled without interruption,
        // and the isCancelled check in its onPostExecute keeps its result from reaching the
        // listener.
        if (m_keyLinkTask != null)
            m_keyLinkTask.cancel(false);

        m_keyLinkTask = OurAsyncTask.execute(new KeyLinkTask(request, optional));
    }

    /**
     * Returns true only if a task was in flight; calling it again right away returns false.
     */
    public boolean cancel() {
        if (m_keyLinkTask != null) {
            Log.i(TAG, "Cancelling keylink work");

            // cancel (interrupt) the work on the background thread if possible
            m_keyLinkTask.cancel(true);

            // and stop waiting for the result (it might still arrive, it will just be ignored)
            m_keyLinkTask = null;

            return true;
        }
        return false;
    }

    @Override
    public void close() {
        if (m_keyLinkTask != null) {
            // if we have an in-progress keylink request, we want to stop it, but we're
            // not interested in explicitly cancelling the work on the background thread
            // so pass false
            m_keyLinkTask.cancel(false);
            m_keyLinkTask = null;
        }
        m_closed = true;
    }

    /**
     * Runs on the main thread after a task finishes, and exactly one branch applies: a resolved
     * text range navigates to its start, an optional failure opens the override resource or yields
     * null, and any other failure shows a toast chosen by error code. The listener is called in
     * every branch, with null when there is nothing to navigate to.
     */
    private void onKeyLinkCompleted(KeyLinkRequest request, boolean optional, KeyLinkResult keyLinkResult) {
        ResourcePanelNavigationRequest navRequest = null;
        final Context context = ApplicationUtility.getApplicationContext();

        if (keyLinkResult.getTextRange() != null) {
            Log.i(TAG, "KeyLink navigating to " + keyLinkResult.getTextRange().getStart());

            // navigate to the start of the resolved text range
            navRequest = new ResourcePanelNavigationRequest();
            navRequest.position = keyLinkResult.getTextRange().getStart();
        } else if (optional) {
            // if no textRange was returned from keylink, but our request is optional,
            // we may just display the resource, ignoring the error returned from keylink.
            if (request.getOverrideResource() != null) {
                Log.i(TAG, "KeyLink failed, but a resource was provided and the reference was optional, so just opening resource: " + keyLinkResult.getError().name());
                navRequest = new ResourcePanelNavigationRequest();
                navRequest.resource = request.getOverrideResource();
            } else {
                Log.i(TAG, "KeyLink failed, but the reference was optional and we have no resource, so doing nothing: " + keyLinkResult.getError().name());
            }
        } else {
            Log.i(TAG, "KeyLink failed: " + keyLinkResult.getError().name());

            // Only these three errors produce a toast. Any other value is only logged, and the
            // listener still receives null.
            switch (keyLinkResult.getError()) {
                case NO_RESOURCE:
                    Toast.makeText(context, R.string.keylink_could_not_find_a_suitable_resource, Toast.LENGTH_SHORT).show();
                    break;
                case NO_MILESTONE:
                    Toast.makeText(context, R.string.keylink_could_not_find_a_milestone, Toast.LENGTH_SHORT).show();
                    break;
                case NOT_PARSED:
                    Toast.makeText(context, R.string.keylink_could_not_parse_as_a_bible_reference, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Log.w(TAG, "Unknown KeyLink error: " + keyLinkResult.getError().name());
                    break;
            }
        }

        m_listener.onResult(navRequest);
    }

    private void verifyNotClosed() {
        if (m_closed)
            throw new IllegalStateException();
    }

    /**
     * Carries the request and optional flag so the completion handler sees the values the task
     * started with. It also reads and clears the outer model's state.
     */
    private final class KeyLinkTask extends OurAsyncTask<Void, Void, KeyLinkResult> {
        private final KeyLinkRequest m_request;
        private final boolean m_keyLinkOptional;

        public KeyLinkTask(KeyLinkRequest request, boolean keyLinkOptional) {
            m_request = request;
            m_keyLinkOptional = keyLinkOptional;
        }

        @Override
        protected KeyLinkResult doInBackground(Void... params) {
            Context context = ApplicationUtility.getApplicationContext();
            // The resolution runs on the background thread, and only its result crosses back to
            // onPostExecute.
            return LogosServices.getKeyLinkManager(context).keyLink(m_request);
        }

        @Override
        protected void onPostExecute(KeyLinkResult keyLinkResult) {
            // Drops results that arrive after close(), after cancel(), or after being superseded
            // by a newer startKeyLink.
            if (m_closed || isCancelled())
                return;
            // Cleared before notifying, so isWorking() is false inside the listener and the
            // listener can start another key link without cancelling anything.
            m_keyLinkTask = null;
            onKeyLinkCompleted(m_request, m_keyLinkOptional, keyLinkResult);
        }
    }
}
