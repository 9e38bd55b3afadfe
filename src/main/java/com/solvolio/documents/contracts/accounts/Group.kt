package com.solvolio.documents.contracts.accounts

import com.fasterxml.jackson.annotation.JsonProperty
import com.solvolio.utility.KeepForProguard

/**
 * A group of users, as the account service describes it to the signed-in user. avatarUrl has no
 * scheme ("//host/path").
 */
@KeepForProguard
data class Group(
    val groupId: Int,
    val name: String?,
    val kind: String?,
    val token: String,
    val avatarUrl: String?,
    val memberCount: Int,
    @JsonProperty("isPinned") val isPinned: Boolean,
    val availableActions: GroupAvailableActions
)
