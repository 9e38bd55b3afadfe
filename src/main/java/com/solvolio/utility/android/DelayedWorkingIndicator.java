package com.solvolio.utility.android;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows a progress bar while work is going on, optionally only once the work has taken long
 * enough to be noticed, so quick work does not flash the indicator.
 */
public final class DelayedWorkingIndicator {
    private static final long SHOW_DELAY_MILLISECONDS = 500;

    private ProgressBar m_progressBar;
    private final Runnable m_showRunnable = new Runnable() {
        @Override
        public void run() {
            if (m_progressBar != null) {
                m_progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    public DelayedWorkingIndicator(ProgressBar progressBar) {
        m_progressBar = progressBar;
    }

    /**
     * Shows the indicator, after a short delay if {@code delay} is true.
     */
    public void show(boolean delay) {
        verifyNotClosed();
        m_progressBar.removeCallbacks(m_showRunnable);
        if (delay) {
            m_progressBar.postDelayed(m_showRunnable, SHOW_DELAY_MILLISECONDS);
        } else {
            m_showRunnable.run();
        }
    }

    /**
     * Hides the indicator and cancels a delayed show.
     */
    public void hide() {
        verifyNotClosed();
        m_progressBar.removeCallbacks(m_showRunnable);
        m_progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the indicator and releases the progress bar; the indicator can't be used afterwards.
     */
    public void close() {
        if (m_progressBar != null) {
            hide();
            m_progressBar = null;
        }
    }

    private void verifyNotClosed() {
        if (m_progressBar == null) {
            throw new IllegalStateException("DelayedWorkingIndicator is closed");
        }
    }
}
