package com.solvolio.digitallibrary.web

import com.solvolio.utility.KeepForProguard

/**
 * A user as the account service shows it to others: the alias and avatar, no private details.
 */
@KeepForProguard
data class AccountUser(val userId: Int, val alias: String?, val avatarUrls: AvatarUrls?)
