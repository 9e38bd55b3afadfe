/*
 * Stands in for a reading pane, giving the homepage's ReadingActionBar an activity, a context and
 * a resource to work against. The resource is the preferred Bible resource, opened when this
 * object is constructed, and the panel kind is fixed to HOMEPAGE.
 */
package com.solvolio.commonlogos.homepage

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.reading.actionbar.ActionBarPanelKind
import com.solvolio.commonlogos.reading.actionbar.IActionBarView
import com.solvolio.digitallibrary.KeyLinkManager
import com.solvolio.digitallibrary.Resource
import com.solvolio.utility.android.ApplicationUtility

class ActionBarView(val activity: FragmentActivity, val context: Context) : IActionBarView {
    companion object {
        private val keyLinkManager: KeyLinkManager =
            LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
        private val openResourceHelper = LogosServices.getOpenResourceHelper()
    }

    override val resource: Resource = openResourceHelper.openResource(keyLinkManager.preferredBibleResourceId)
    override val actionBarPanelKind = ActionBarPanelKind.HOMEPAGE
    override val worksheetSectionId: String = ""
    override fun requireActivity(): FragmentActivity {
        return activity
    }

    override fun requireContext(): Context {
        return context
    }

    /**
     * Always reports that nothing was closed.
     */
    override fun closePopup(): Boolean {
        return false
    }
}
