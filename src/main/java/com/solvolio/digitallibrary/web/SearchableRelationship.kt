package com.solvolio.digitallibrary.web

/**
 * The signed-in user's relationship to a group, as group searches filter by it.
 */
enum class SearchableRelationship(val value: String) {
    MEMBER("member"),
    ADMIN("admin"),
    INVITED("invited");

    companion object {
        /** The relationships of a user who has joined the group. */
        @JvmStatic
        fun joinedRelationships(): List<SearchableRelationship> = listOf(MEMBER, ADMIN)
    }
}
