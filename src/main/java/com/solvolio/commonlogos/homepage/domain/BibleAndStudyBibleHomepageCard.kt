/*
 * Builds a homepage card that opens a Bible beside its preferred study Bible.
 * calculatePreferredStudyBibleResource must run before action, because action works from the
 * result stored in displayedStudyBible. When the stored value is present, action leaves the
 * current screen and opens both resources in the workspace editor. The study Bible opens at the
 * Bible's last saved reference if there is one. Identity depends only on the four constructor
 * values.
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

class BibleAndStudyBibleHomepageCard(
    override val title: String,
    override val subtitle: String,
    override val description: String,
    val bibleResourceId: String,
) : HomepageCard {
    /**
     * This is null before the lookup and after a lookup that finds nothing, and in both cases
     * action just goes back. It takes no part in equality or hashing.
     */
    private var displayedStudyBible: IResourceInfo? = null

    override val kind: HomepageCardKind = HomepageCardKind.BIBLE_AND_STUDY_BIBLE

    /**
     * The key is built from the kind and an empty string, so all cards of this type share one key
     * regardless of bibleResourceId.
     */
    override val key: HomepageCardKey = HomepageCardKey(kind, "")

    // Looks up the preferred study Bible for the Bible and remembers it for action()
    fun calculatePreferredStudyBibleResource(): IResourceInfo? {
        displayedStudyBible = PreferredResourceManager.getPreferredResource(
            bibleResourceId,
            CommonResourceType.StudyBible
        )
        // Callers can use a null result to tell that action will open nothing.
        return displayedStudyBible
    }

    override fun action(context: Context) {
        val screenNavigator = ScreenNavigator.get(context)
        // A missing navigator makes the whole action a no-op.
        if (screenNavigator != null) {
            // Navigation back happens first and unconditionally, even if no study Bible is stored.
            screenNavigator.goBack()
            if (displayedStudyBible != null) {
                val lastReference = PreferredResourceManager.getLastPosition(bibleResourceId)
                val resourceParameters = displayedStudyBible!!.resourceId.asParametersDictionary()
                // The saved reference is added only to the study Bible's parameters; the Bible's
                // dictionary below has no Reference entry.
                if (lastReference != null) {
                    resourceParameters.put(
                        "Reference",
                        lastReference.saveToString()
                    )
                }
                // The Bible comes first in the argument list, followed by the study Bible.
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
        // This checks availability by resource type alone; bibleResourceId plays no part.
        return PreferredResourceManager.hasValidResource(CommonResourceType.StudyBible)
    }

    private fun splitWorksheets(): Boolean {
        // The split flag comes from the homepage_tablet_mode resource, read through the
        // application context.
        return ApplicationUtility.getApplicationContext().resources.getBoolean(R.bool.homepage_tablet_mode)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BibleAndStudyBibleHomepageCard) return false

        return title == other.title &&
                subtitle == other.subtitle &&
                description == other.description &&
                bibleResourceId == other.bibleResourceId
    }

    override fun hashCode(): Int {
        // This combines title, subtitle, description and bibleResourceId in that order,
        // multiplying the running value by 31 before each add, matching the fields equals
        // compares.
        var result = title.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + bibleResourceId.hashCode()
        return result
    }

    override fun toString(): String {
        return "BibleAndStudyBibleHomepageCard(title=$title, subtitle=$subtitle, description=$description, bibleResourceId=$bibleResourceId)"
    }

    companion object
}
