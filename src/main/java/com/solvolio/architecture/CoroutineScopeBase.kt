/*
 * Gives subclasses a coroutine scope that runs on the IO dispatcher under a replaceable parent
 * Job. defaultErrorHandler applies only to coroutines that include it in their context, because
 * coroutineContext does not contain it. On a failure it swaps in a fresh Job and shows the error
 * on the main thread through onError, which subclasses may override.
 */
package com.solvolio.architecture

import android.util.Log
import android.view.Gravity
import android.widget.Toast
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.CrashUtility
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class CoroutineScopeBase : CoroutineScope{

    val defaultErrorHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // The old Job is cancelled and replaced first, so the onError launch below and any
            // later launches run under the new Job.
            recreateJob()
            if (exception is CancellationException)
                Log.e(TAG, "Coroutine cancelled", exception)
            else {
                Log.e(TAG, "Exception thrown in coroutine", exception)
                CrashUtility.reportCaughtException(exception)
                launch(Dispatchers.Main) {
                    onError(exception)
                }
            }
        }
    }

    private var job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    fun cancelJobs() {
        if (!job.isCancelled)
            job.cancel()
    }

    fun recreateJob() {
        cancelJobs()
        // coroutineContext is read again on each launch, so new coroutines pick up this Job.
        job = Job()
    }

    protected open fun onError(e: Throwable) {
        val toast = Toast.makeText(UIContextHolder.context, R.string.error, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    companion object {
        private const val TAG = "CoroutineScopeBase"
    }
}
