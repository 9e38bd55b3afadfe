package com.solvolio.digitallibrary.visualmarkup

import com.solvolio.utility.WorkState
import com.solvolio.utility.android.AsyncWorkUnit
import com.solvolio.utility.android.QueuedAsyncTaskRunner

/**
 * A visual filter whose data (P -> R) is loaded in the background and cached; once new data is cached
 * the filter reports its data as modified so the display marks up again.
 */
abstract class CachingVisualFilter<P, R> : VisualFilter() {
    private val pendingWork = mutableSetOf<AsyncWorkUnit<Boolean>>()

    /** Keeps the loaded result; true when the cache changed. */
    protected abstract fun cacheDataCore(params: P, result: R): Boolean

    protected abstract fun loadDataCore(params: P, state: WorkState): R

    protected fun loadDataAsync(params: P) {
        if (isClosed) return
        val work = object : AsyncWorkUnit<Boolean>() {
            override fun doInBackground(): Boolean {
                val result = loadDataCore(params, workState)
                return !workState.isCancelled && !isClosed && cacheDataCore(params, result)
            }

            override fun onPostExecute(result: Boolean?) {
                synchronized(pendingWork) { pendingWork.remove(this) }
                if (result == true && !workState.isCancelled) {
                    onDataModified()
                }
            }
        }
        synchronized(pendingWork) { pendingWork.add(work) }
        runner.submit(work)
    }

    override fun close() {
        synchronized(pendingWork) {
            pendingWork.forEach { it.workState.cancel() }
            pendingWork.clear()
        }
        super.close()
    }

    companion object {
        private val runner = QueuedAsyncTaskRunner<AsyncWorkUnit<*>>("CachingVisualFilter")
    }
}
