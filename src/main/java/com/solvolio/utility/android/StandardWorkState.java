package com.solvolio.utility.android;

import com.solvolio.utility.WorkState;

/**
 * A work state that starts uncancelled and stays cancelled once cancel is called, from any thread.
 */
public class StandardWorkState implements WorkState {
    private volatile boolean m_cancelled;

    @Override
    public boolean isCancelled() {
        return m_cancelled;
    }

    @Override
    public void cancel() {
        m_cancelled = true;
    }
}
