/*
 * Shows an error layout whose toolbar title reads the error string and whose back arrow opens the
 * prayer lists screen. Change notifications, refresh and save are all no-ops here.
 */
package com.solvolio.commonlogos.prayers.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.solvolio.commonlogos.R

class ErrorFragment : BaseFragment() {

    companion object {
        fun newInstance(): ErrorFragment {
            return ErrorFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.prayers2_error, container, false)
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        // The arrow always leads to PRAYER_LISTS, whatever screen came before.
        showHomeAsUp(true, this::goToPreviousScreen)
        toolbar.title = getString(R.string.error)
    }

    private fun goToPreviousScreen() {
        showScreen(PrayersScreenType.PRAYER_LISTS)
    }

    /**
     * Empty, because this screen holds no prayer data to update, reload or save.
     */
    override fun changeObserver(prayerListId: String, prayerId: String?) {}
    override fun refresh() {}
    override fun saveChanges() {}
}
