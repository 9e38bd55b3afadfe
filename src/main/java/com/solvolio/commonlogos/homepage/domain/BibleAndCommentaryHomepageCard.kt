/*
 * Builds a homepage card that opens a Bible beside its preferred commentary. Call
 * calculatePreferredCommentaryResource first: it stores the commentary found for bibleResourceId.
 * action then reads that stored value, leaves the current screen and asks the workspace manager to
 * show the Bible and the commentary. The commentary opens at the Bible's last reference when one
 * is known. equals and hashCode use only the four constructor values.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.factory.client.PreferredResourceManager
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility

class BibleAndCommentaryHomepageCard(
    override val title: String,
    override val subtitle: String,
    override val description: String,
    val bibleResourceId: String
) : HomepageCard {
    /**
     * This is null until calculatePreferredCommentaryResource runs, and it stays null when no
     * commentary is found. It is left out of equals and hashCode, so cards with different lookups
     * still compare equal.
     */
    private var displayedCommentary: IResourceInfo? = null

    override val kind: HomepageCardKind = HomepageCardKind.BIBLE_AND_COMMENTARY

    /**
     * The key holds only the kind and an empty string, so every card of this class shares one key
     * whatever its bibleResourceId.
     */
    override val key: HomepageCardKey = HomepageCardKey(kind, "")

    // Looks up the preferred commentary for the Bible and remembers it for action()
    fun calculatePreferredCommentaryResource(): IResourceInfo? {
        displayedCommentary = PreferredResourceManager.getPreferredResource(
            bibleResourceId,
            CommonResourceType.BibleCommentary
        )
        // A null return here means a later action only navigates back.
        return displayedCommentary
    }

    override fun action(context: Context) {
        val screenNavigator = ScreenNavigator.get(context)
        // With no navigator for this context, action does nothing at all.
        if (screenNavigator != null) {
            // goBack runs before the commentary check, so the current screen is left even when
            // nothing is opened afterwards.
            screenNavigator.goBack()
            if (displayedCommentary != null) {
                val lastReference = PreferredResourceManager.getLastPosition(bibleResourceId)
                val resourceParameters = displayedCommentary!!.resourceId.asParametersDictionary()
                // Only the commentary's dictionary gets the Reference entry, and only when a last
                // position exists.
                if (lastReference != null) {
                    resourceParameters.put(
                        "Reference",
                        lastReference.saveToString()
                    )
                }
                // The list puts the Bible first and the commentary second.
                val toolsResourceArguments = listOf(bibleResourceId.asParametersDictionary(), resourceParameters)
                CommonLogosServices.getWorkspaceManager().showInWorkspaceEditor(
                    toolsResourceArguments,
                    true,
                    splitWorksheets(),
                    screenNavigator
                )
            }
        }
    }

    fun hasValidResource(): Boolean {
        // This queries by resource type only, without bibleResourceId, so the result does not
        // depend on which Bible this card holds.
        return PreferredResourceManager.hasValidResource(CommonResourceType.BibleCommentary)
    }

    private fun splitWorksheets(): Boolean {
        // This reads the homepage_tablet_mode boolean from the application context, not from the
        // context passed to action.
        return ApplicationUtility.getApplicationContext().resources.getBoolean(R.bool.homepage_tablet_mode)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BibleAndCommentaryHomepageCard) return false

        return title == other.title &&
                subtitle == other.subtitle &&
                description == other.description &&
                bibleResourceId == other.bibleResourceId
    }

    override fun hashCode(): Int {
        // This folds the same four fields as equals with a multiplier of 31, giving ((title*31 +
        // subtitle)*31 + description)*31 + bibleResourceId in Int arithmetic, which wraps on
        // overflow.
        var result = title.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + bibleResourceId.hashCode()
        return result
    }

    override fun toString(): String {
        return "BibleAndCommentaryHomepageCard(title=$title, subtitle=$subtitle, description=$description, bibleResourceId=$bibleResourceId)"
    }

    companion object
}
