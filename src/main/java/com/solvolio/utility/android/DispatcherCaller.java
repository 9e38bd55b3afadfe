package com.solvolio.utility.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a runnable on the main thread once a delay has passed since the latest callSoon, so a burst
 * of calls results in one run.
 */
public final class DispatcherCaller {
    private final long m_delayMilliseconds;
    private final Runnable m_runnable;
    private final Handler m_handler;
    private final Runnable m_invoker;
    private boolean m_pending;

    public DispatcherCaller(long delayMilliseconds, Runnable runnable) {
        m_delayMilliseconds = delayMilliseconds;
        m_runnable = runnable;
        m_handler = new Handler(Looper.getMainLooper());
        m_invoker = new Runnable() {
            @Override
            public void run() {
                synchronized (DispatcherCaller.this) {
                    m_pending = m_handler.hasMessages(0, m_invoker);
                }
                m_runnable.run();
            }
        };
    }

    /**
     * Schedules the runnable to run after the delay, restarting the delay if a run is already pending.
     */
    public synchronized void callSoon() {
        m_handler.removeCallbacks(m_invoker);
        m_pending = true;
        Message message = Message.obtain(m_handler, m_invoker);
        message.obj = m_invoker;
        m_handler.sendMessageDelayed(message, m_delayMilliseconds);
    }

    /**
     * Cancels a pending run, if any.
     */
    public synchronized void cancel() {
        m_handler.removeCallbacks(m_invoker);
        m_pending = false;
    }

    /**
     * @return {@code true} if a run is scheduled and has not started yet.
     */
    public synchronized boolean isPending() {
        return m_pending;
    }
}
