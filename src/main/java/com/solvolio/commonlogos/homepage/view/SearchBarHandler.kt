/*
 * Handles search-bar submissions by trying to resolve the typed text as a direct reference through
 * the key-link manager. A submit hides the keyboard and trims the text. A non-empty query then
 * starts a background KeyLinkTask. That task turns a successful match into a resource URI pointing
 * at the start of the matched range. Back on the main thread, the result is routed: success
 * navigates, unparsed text falls back to a full search, a missing resource or milestone shows a
 * toast, and anything else is logged.
 */
package com.solvolio.commonlogos.homepage.view

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.util.Pair
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.presenter.HomepagePresenter
import com.solvolio.digitallibrary.KeyLinkError
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.OurAsyncTask
import com.solvolio.utility.android.WindowUtility

class SearchBarHandler(val activity: Activity, val presenter: HomepagePresenter):
    SearchView.OnQueryTextListener{

    override fun onQueryTextChange(newText: String): Boolean {
        // Returning false leaves text-change handling to the SearchView's default behaviour.
        return false
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // first hide the keyboard
        WindowUtility.hideSoftKeyboard(activity, activity.window)

        // Trims spaces and control characters from both ends, so "  John 3:16\n" becomes "John
        // 3:16".
        val text = StringUtility.emptyIfNull(query).trim { it <= ' ' }
        if ("Crash!" == text) {
            // Matches only the exact trimmed text, and throws on the main thread.
            throw IllegalStateException("Intentional crash")
        }

        // Blank input starts no task, yet the submit is still reported as handled.
        if (text.isNotEmpty()) {
            val request = KeyLinkRequest(text, null, true, true)
            OurAsyncTask.execute(KeyLinkTask(request))
        }

        return true
    }

    /**
     * Inner, so the task can use the outer activity and presenter once it finishes.
     */
    private inner class KeyLinkTask(private val m_request: KeyLinkRequest) : OurAsyncTask<Void, Void, Pair<Uri?, KeyLinkError>>() {
        override fun doInBackground(vararg params: Void): Pair<Uri?, KeyLinkError> {
            // Uses the application context rather than the activity for the background lookup.
            val manager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
            val result = manager.keyLink(m_request)
            val error = result.getError()
            var uri: Uri? = null
            // A URI is built only on success; any other error returns a null URI, and
            // onPostExecute decides by the error alone.
            if (error == KeyLinkError.SUCCESS) {
                val textRange = result.getTextRange()
                uri = LogosUriUtility.createLogosResUri(textRange.getStart())
            }

            return Pair(uri, error)
        }

        override fun onPreExecute() {
        }

        override fun onPostExecute(result: Pair<Uri?, KeyLinkError>) {
            // A cancelled task ends silently, with no toast, navigation or log.
            if (!isCancelled) {
                val error = result.second
                if (error != null) {
                    when (error) {
                        KeyLinkError.SUCCESS -> {
                            Log.i(TAG, "KeyLink navigating to ${result.first}")
                            // Each handled case returns early, so only unhandled results reach the
                            // warning below.
                            presenter.navigate(LogosResUri(result.first), activity)
                            return
                        }
                        KeyLinkError.NO_RESOURCE -> {
                            Toast.makeText(
                                activity,
                                R.string.keylink_could_not_find_a_suitable_resource,
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        KeyLinkError.NO_MILESTONE -> {
                            Toast.makeText(
                                activity,
                                R.string.keylink_could_not_find_a_milestone,
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        KeyLinkError.NOT_PARSED -> {
                            // Text that did not parse as a reference goes to full search using the
                            // same trimmed string.
                            presenter.goToSearch(m_request.text)
                            return
                        }
                        else -> {
                        }
                    }
                }
                // Reached when the error is null or is a value not matched above.
                Log.w(TAG, "Unknown KeyLink error: " + result.second)
            }
        }
    }

    companion object {
        private const val TAG = "SearchBarHandler"
    }
}
