package com.solvolio.commonlogos.app

import android.util.Log
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.solvolio.commonlogos.LogosServices

/**
 * Contains logic for timing and tracing app startup.
 */
object AppStartupTrace {
    private var startMillis = -1L               // when starting() was called
    private var readyMillis = -1L               // when ready() was first called
    private var firstWorksheet = true           // initially true until we process first worksheet in app lifetime
    private var firstWorksheetValid = false     // true if the first worksheet was a Resource worksheet
    private var firstResourceDisplay = true     // initially true until we process first resource display in app lifetime
    private var okToSendStartupTime = false     // true if the first resource display was a LogosResourceDisplay
    private var sentStartupTime = false         // send only once per app lifetime (if possible)

    private lateinit var startupTrace: Trace    // per-app startup overall trace
    private lateinit var appInitializationTrace: Trace // per-app overall initialization process trace
    private lateinit var modelInitializationTrace: Trace // trace of model initialization
    private var startModelMillis = -1L

    fun starting() {
        startMillis = System.currentTimeMillis()
        // Trace names are the keys the results are grouped under in Firebase.
        startupTrace = FirebasePerformance.getInstance().newTrace("logos_startup_trace")
        startupTrace.start()
    }

    fun ready() {
        // Only the first ready() counts and is the only chance to send. The first resource display
        // must already be checked by then, or the startup time is never sent.
        if (readyMillis == -1L) {
            readyMillis = System.currentTimeMillis()
            if (okToSendStartupTime) {
                tryToSendStartupTraceToFirebase()
            }
        }
    }

    fun checkFirstWorksheetValidForTracing(worksheetKind: String?) {
        // Only the first worksheet is judged. A null kind counts as not valid.
        if (firstWorksheet) {
            firstWorksheet = false
            firstWorksheetValid = (worksheetKind == "Resource")
        }
    }

    fun checkFirstResourceDisplayValidForTracing(displayClassName: String) {
        // Checked only after a valid first worksheet. Otherwise okToSendStartupTime stays false.
        if (firstWorksheetValid && firstResourceDisplay) {
            firstResourceDisplay = false
            okToSendStartupTime = (displayClassName == "LogosResourceDisplay")
        }
    }

    //
    // We use several conditions to decide whether to send startup times to Firebase
    //   to avoid generating spurious results.
    //     starting() must be called near the beginning of app life
    //       and ready() when the app has fully started.
    //     Condition 1: app must fully complete startup
    //     Condition 2: must be sent once per app lifetime
    //     Condition 3: the first worksheet must be a Resource worksheet
    //     Condition 4: the first resource display must be a LogosResourceDisplay
    //
    private fun tryToSendStartupTraceToFirebase() {
        // startMillis > -1 means starting() ran, so the lateinit startupTrace is initialized.
        if (!sentStartupTime && startMillis > -1L && readyMillis > -1L) {
            sentStartupTime = true
            val startupElapsed = readyMillis - startMillis
            // For example, 2350 ms becomes 2.35 s.
            val startupElapsedSeconds = startupElapsed.toFloat() / 1000.0f
            Log.d("AppStartupTrace","Startup time: $startupElapsedSeconds")

            // Collect circumstances we'd like to attach to the trace as attributes.
            val catalog = LogosServices.getLibraryCatalog()
            val resourceCount = catalog.getResourceCount()
            startupTrace.putAttribute("resource_count_range", getResourceCountRange(resourceCount))
            val coreCount = Runtime.getRuntime().availableProcessors()
            startupTrace.putAttribute("core_count", coreCount.toString())
            startupTrace.stop()
        }
    }

    // Called for beginning trace of app initialization
    fun startingAppInitialization() {
        appInitializationTrace = FirebasePerformance.getInstance().newTrace("logos_app_initialization")
        appInitializationTrace.start()
    }

    fun finishedAppInitialization() {
        // Measured from starting(), not startingAppInitialization(), so it includes earlier
        // startup time.
        val elapsed = System.currentTimeMillis() - startMillis
        Log.d("AppStartupTrace", "App init time: ${elapsed.toDouble() / 1000.0}")
        // startingAppInitialization() must run first or the lateinit trace throws.
        appInitializationTrace.stop()
    }

     // Called for beginning trace of model initialization
    fun startingModelInitialization() {
        startModelMillis = System.currentTimeMillis()
        modelInitializationTrace = FirebasePerformance.getInstance().newTrace("logos_model_initialization")
        modelInitializationTrace.start()
    }

    fun finishedModelInitialization() {
        val elapsed = System.currentTimeMillis() - startModelMillis
        Log.d("AppStartupTrace", "Model init time: ${elapsed.toDouble() / 1000.0}")
        // startingModelInitialization() must run first or the lateinit trace throws.
        modelInitializationTrace.stop()
    }

    private fun getResourceCountRange(resourceCount: Int): String {
        // Ranges are inclusive: 1000 gives "0-1,000" and 1001 gives "1,000..5,000". Negative
        // counts give "unknown".
        return when (resourceCount) {
            in 0..1000 -> "0-1,000"
            in 1001..5000 -> "1,000..5,000"
            in 5001..10000 -> "5,000..10,000"
            in 10001..20000 -> "10,000..20,000"
            in 20001..50000 -> "20,000..50,000"
            in 50001..100000 -> "50,000..100,000"
            in 100001..Int.MAX_VALUE -> "100,000+"
            else -> "unknown"
        }
    }
}
