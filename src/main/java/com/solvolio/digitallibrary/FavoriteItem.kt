package com.solvolio.digitallibrary

import com.solvolio.utility.ParametersDictionary

/**
 * A saved favorite: its title and the app command that opens it. Favorites sort by title, ignoring
 * case, then by id.
 */
class FavoriteItem(val id: String, val title: String, val appCommand: ParametersDictionary) : Comparable<FavoriteItem> {
    override fun compareTo(other: FavoriteItem): Int {
        val byTitle = String.CASE_INSENSITIVE_ORDER.compare(title, other.title)
        return if (byTitle != 0) byTitle else id.compareTo(other.id)
    }
}
