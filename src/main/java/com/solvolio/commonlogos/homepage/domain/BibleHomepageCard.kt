/*
 * Builds a homepage card that opens a single Bible in the workspace editor. action leaves the
 * current screen and shows only bibleResourceId, with no companion resource and no saved
 * reference. Equality and hashing rest on the four constructor values.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.navigation.ScreenNavigator

class BibleHomepageCard(
    override val title: String,
    override val subtitle: String,
    override val description: String,
    val bibleResourceId: String
) : HomepageCard {
    override val kind: HomepageCardKind = HomepageCardKind.BIBLE

    /**
     * The key is built from the kind plus an empty string, so all cards of this class share one
     * key.
     */
    override val key: HomepageCardKey = HomepageCardKey(kind, "")

    override fun action(context: Context) {
        val screenNavigator = ScreenNavigator.get(context)
        // Without a navigator for the context, nothing happens.
        if (screenNavigator != null) {
            screenNavigator.goBack()
            // This opens a one-element list holding only the Bible, with both boolean flags passed
            // as false.
            CommonLogosServices.getWorkspaceManager().showInWorkspaceEditor(
                listOf(bibleResourceId.asParametersDictionary()),
                false,
                false,
                screenNavigator
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BibleHomepageCard) return false

        return title == other.title &&
                subtitle == other.subtitle &&
                description == other.description &&
                bibleResourceId == other.bibleResourceId
    }

    override fun hashCode(): Int {
        // This uses the 31-multiplier fold over the same four fields that equals compares.
        var result = title.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + bibleResourceId.hashCode()
        return result
    }

    override fun toString(): String {
        return "BibleHomepageCard(title=$title, subtitle=$subtitle, description=$description, bibleResourceId=$bibleResourceId)"
    }

    companion object
}
