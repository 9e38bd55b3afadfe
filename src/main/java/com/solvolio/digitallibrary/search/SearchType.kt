/*
 * Lists the two search kinds, each reading its display name from string resources on every access.
 * parse maps a name to a constant and treats null as BASIC.
 */
package com.solvolio.digitallibrary.search

import com.solvolio.sharedresourcedisplay.R
import com.solvolio.utility.android.ApplicationUtility

enum class SearchType {
    BASIC {
        override val localized: String
            get() = ApplicationUtility.getApplicationContext().getString(R.string.basic)
    },
    BIBLE {
        override val localized: String
            get() = ApplicationUtility.getApplicationContext().getString(R.string.bible)
    };

    abstract val localized: String

    companion object {
        @JvmStatic fun parse(searchType: String?): SearchType {
            return if (searchType != null) {
                // valueOf is case-sensitive and throws IllegalArgumentException for an unknown
                // name.
                valueOf(searchType)
            } else {
                BASIC
            }
        }
    }
}
