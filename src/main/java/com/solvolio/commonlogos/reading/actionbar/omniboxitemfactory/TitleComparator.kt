/*
 * Orders values by FavoriteItem title; any argument that is not a FavoriteItem throws
 * ClassCastException.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import com.solvolio.digitallibrary.FavoriteItem
import java.util.Comparator

class TitleComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as FavoriteItem).title, (o2 as FavoriteItem).title)
    }
}
