package com.solvolio.documents.contracts.accounts

import com.solvolio.commonlogos.R

object GroupUtilities {
    /**
     * The string resource naming a group's kind ("Church", "Ministry", "Community", "School", "Organization"); any
     * other or no kind reads as a plain group.
     */
    fun mapGroupKindToDisplayName(kind: String?): Int = when (kind?.lowercase()) {
        "church" -> R.string.group_kind_church
        "ministry" -> R.string.group_kind_ministry
        "community" -> R.string.group_kind_community
        "school" -> R.string.group_kind_school
        "organization" -> R.string.group_kind_organization
        else -> R.string.group_kind_group
    }
}
