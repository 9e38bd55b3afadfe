package com.solvolio.documents.contracts.accounts

import com.solvolio.utility.KeepForProguard

/**
 * What the signed-in user may do in a group.
 */
@KeepForProguard
data class GroupAvailableActions(val shareReadingPlan: Boolean)
