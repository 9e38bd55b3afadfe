package com.solvolio.architecture.facetfilter.view

import android.app.Activity
import android.view.View
import com.solvolio.commonlogos.app.TextWatcherAdapter
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.DispatcherCaller
import com.solvolio.utility.android.WindowUtility

/**
 * Attaches to an activity's search box, running a delayed search callback when the text changes and
 * hiding the keyboard when the search box loses focus.
 */
class SearchComponent {
    companion object

    private var activity: Activity? = null
    private var searchBox: ClearableAutoCompleteTextView? = null
    private var onTextChanged: (() -> Unit)? = null
    /**
     * onTextChanged is read when the delayed runnable runs, so after detach a late run has nothing
     * to call.
     */
    private val searchDispatcherCaller = DispatcherCaller(500, Runnable { onTextChanged?.invoke() })
    /** A text watcher adapter that calls search when the result text has changed. */
    private val textWatcher = TextWatcherAdapter {
        searchDispatcherCaller.callSoon()
    }
    private val onFocusChangedListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, isFocused: Boolean) {
            // The keyboard is hidden only while attached, since activity is null after detach.
            if (!isFocused) activity?.let { WindowUtility.hideSoftKeyboard(it, it.window) }
        }
    }

    /**
     * Call detach before attaching again. Otherwise the earlier box keeps this watcher and focus
     * listener.
     */
    fun attach(activity: Activity, searchBox: ClearableAutoCompleteTextView, onTextChanged: () -> Unit) {
        this.searchBox = searchBox
        this.activity = activity
        this.onTextChanged = onTextChanged

        searchBox.addTextChangedListener(textWatcher)
        searchBox.onFocusChangeListener = onFocusChangedListener
    }

    fun detach() {
        // Cancelling first keeps a pending search from running after its owner is gone.
        cancelPendingSearch()

        // Null all of the injected state objects to prevent context leaks.
        this.activity = null
        searchBox?.removeTextChangedListener(textWatcher)
        searchBox?.onFocusChangeListener = null
        this.searchBox = null
        onTextChanged = null
    }

    /**
     * Cancel the pending search caused by keyboard inputs, if any.
     */
    private fun cancelPendingSearch() {
        searchDispatcherCaller.cancel()
    }
}
