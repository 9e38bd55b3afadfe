package com.solvolio.utility.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs {@link AsyncWorkUnit}s one at a time, in submission order, on a background thread of its
 * own, delivering each result on the main thread.
 */
public final class QueuedAsyncTaskRunner<T extends AsyncWorkUnit<?>> {
    /**
     * Called on the main thread once a shut-down runner has delivered all of its work.
     */
    public interface ShutdownListener {
        void onShutdown();
    }

    private final Object m_lock = new Object();
    private final ArrayDeque<T> m_pendingWork = new ArrayDeque<>();
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private final int m_threadPriority;
    private T m_runningWork;
    private boolean m_shutdown;
    private ShutdownListener m_shutdownListener;

    /**
     * Creates a runner whose thread has the default priority.
     * @param name the name of the runner's thread
     */
    public QueuedAsyncTaskRunner(String name) {
        this(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * @param name the name of the runner's thread
     * @param threadPriority a Linux thread priority for the runner's thread, such as
     *     {@link Process#THREAD_PRIORITY_BACKGROUND} (10)
     */
    public QueuedAsyncTaskRunner(String name, int threadPriority) {
        m_threadPriority = threadPriority;
        Thread thread = new Thread(this::runWorkLoop, name);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Calls the unit's onPreExecute at once, then queues it to run after the work already queued.
     * @throws IllegalStateException if the runner has been shut down
     */
    public void submit(T work) {
        synchronized (m_lock) {
            if (m_shutdown) {
                throw new IllegalStateException("The runner has been shut down");
            }
            work.onPreExecute();
            m_pendingWork.add(work);
            m_lock.notifyAll();
        }
    }

    /**
     * Cancels the running unit and every queued one. Each still runs its background step (which
     * checks its work state) and gets onPostExecute.
     */
    public void cancelAll() {
        synchronized (m_lock) {
            for (T work : m_pendingWork) {
                work.getWorkState().cancel();
            }
            if (m_runningWork != null) {
                m_runningWork.getWorkState().cancel();
            }
        }
    }

    /**
     * A snapshot of the queued work, in order, preceded by the running unit (if any) when
     * includeRunning is true.
     */
    public List<T> getWork(boolean includeRunning) {
        synchronized (m_lock) {
            List<T> work = new ArrayList<>(m_pendingWork.size() + 1);
            if (includeRunning && m_runningWork != null) {
                work.add(m_runningWork);
            }
            work.addAll(m_pendingWork);
            return work;
        }
    }

    /**
     * Cancels all work and stops the runner once that work has been delivered; the listener, if
     * not null, is then called on the main thread. No work can be submitted afterwards.
     */
    public void shutdown(ShutdownListener listener) {
        cancelAll();
        synchronized (m_lock) {
            if (m_shutdown) {
                throw new IllegalStateException("The runner has already been shut down");
            }
            m_shutdown = true;
            m_shutdownListener = listener;
            m_lock.notifyAll();
        }
    }

    private void runWorkLoop() {
        Process.setThreadPriority(m_threadPriority);
        while (true) {
            T work;
            synchronized (m_lock) {
                while (m_pendingWork.isEmpty() && !m_shutdown) {
                    try {
                        m_lock.wait();
                    } catch (InterruptedException e) {
                        // Only shutdown ends the loop.
                    }
                }
                if (m_pendingWork.isEmpty()) {
                    break;
                }
                work = m_pendingWork.poll();
                m_runningWork = work;
            }

            runWork((AsyncWorkUnit<?>) work, m_mainHandler);

            synchronized (m_lock) {
                m_runningWork = null;
            }
        }

        final ShutdownListener listener;
        synchronized (m_lock) {
            listener = m_shutdownListener;
        }
        if (listener != null) {
            // Posted after every onPostExecute, so it runs once all work has been delivered.
            m_mainHandler.post(listener::onShutdown);
        }
    }

    private static <R> void runWork(final AsyncWorkUnit<R> work, Handler mainHandler) {
        R result = null;
        try {
            result = work.doInBackground();
        } catch (Exception e) {
            // The runner keeps going; the unit gets a null result.
            CrashUtility.reportCaughtException(e);
        }
        final R finalResult = result;
        mainHandler.post(() -> work.onPostExecute(finalResult));
    }
}
