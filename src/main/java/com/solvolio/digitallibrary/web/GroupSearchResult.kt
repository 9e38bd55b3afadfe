package com.solvolio.digitallibrary.web

import com.solvolio.documents.contracts.accounts.Group
import com.solvolio.utility.KeepForProguard

/**
 * One page of a group search.
 */
@KeepForProguard
data class GroupSearchResult(val groups: List<Group>)
