/*
 * Turns a lectionary card model into a homepage card. Its title, key and offline state come from
 * the model's name and resource id. Tapping it leaves the current screen and sends the model's
 * app-command URL to the workspace as a reading.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.digitallibrary.ILibraryCatalog
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.navigation.ScreenNavigator

import lansavio.digitallibrarynative.homepage.LectionaryCardModel

data class LectionaryHomepageCard(val lectionaryCardModel: LectionaryCardModel, val libraryCatalog: ILibraryCatalog) :
    HomepageCard {
    override val title: String = lectionaryCardModel.LectionaryName
    override val subtitle: String = ""
    override val description: String = getString(R.string.homepage_lectionary_description)
    override val kind = HomepageCardKind.LECTIONARY
    override val key = HomepageCardKey(kind, lectionaryCardModel.ResourceId)
    /**
     * This is a getter, so the catalog is asked again on every read and the value follows the
     * resource's current local state.
     */
    override val isAvailableOffline: Boolean get() = libraryCatalog.isResourceLocal(lectionaryCardModel.ResourceId)

    override fun action(context: Context) {
        // Going back runs first, and the workspace route still runs if no navigator is found for
        // the context.
        ScreenNavigator.get(context)?.goBack()
        CommonLogosServices.getWorkspaceManager()
            .route(ReadingFeatureArguments(LogosResUri(lectionaryCardModel.AppCommandUrlString).uri))
    }

    companion object
}
