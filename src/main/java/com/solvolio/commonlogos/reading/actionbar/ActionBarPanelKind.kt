/*
 * Maps reading panel kinds to action bar kinds, each flagging whether it uses the omnibox and
 * counts as a resource.
 */
package com.solvolio.commonlogos.reading.actionbar

import com.solvolio.commonlogos.reading.ReadingPanelKind
import kotlin.jvm.JvmStatic

enum class ActionBarPanelKind(val usesOmnibox: Boolean, val isResource: Boolean) {
    RESOURCE(true, true),
    FACTBOOK(true, false),
    HOMEPAGE(true, true),
    OTHER(false, false);

    companion object {
        @JvmStatic
        fun from(readingPanelKind: ReadingPanelKind?): ActionBarPanelKind {
            // HOMEPAGE is never returned here; null and every unlisted kind become OTHER.
            return when (readingPanelKind) {
                ReadingPanelKind.RESOURCE -> RESOURCE
                ReadingPanelKind.FACTBOOK -> FACTBOOK
                else -> OTHER
            }
        }
    }
}
