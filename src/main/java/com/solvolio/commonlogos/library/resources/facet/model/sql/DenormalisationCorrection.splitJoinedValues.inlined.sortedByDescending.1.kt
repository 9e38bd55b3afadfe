package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.digitallibrary.ValueCount

// Orders value counts from the highest count to the lowest
class DescendingCountComparator<T> : Comparator<T> {
    /**
     * Parameters are swapped so larger counts come first; items that are not ValueCount fail the
     * cast.
     */
    override fun compare(b: T, a: T): Int =
        compareValues((a as ValueCount).count, (b as ValueCount).count)
}
