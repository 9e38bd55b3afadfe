/*
 * Holds a user's id, with an optional display name and avatar URL.
 */
package com.solvolio.commonlogos.prayers.model

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class User(val userId: String, val userName: String?, val avatarUrl: String?)
