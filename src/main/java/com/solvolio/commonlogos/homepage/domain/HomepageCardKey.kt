package com.solvolio.commonlogos.homepage.domain

data class HomepageCardKey(val kind: HomepageCardKind, val id: String) : Comparable<HomepageCardKey> {

    /**
     * Orders first by kind's enum declaration order, then by id. Example: keys (DEVOTIONAL, "b")
     * and (DEVOTIONAL, "a") of the same kind fall back to the id, so "a" comes first.
     */
    override fun compareTo(other: HomepageCardKey): Int {
        return if (kind != other.kind) {
            kind.compareTo(other.kind)
        } else {
            id.compareTo(other.id)
        }
    }

}
