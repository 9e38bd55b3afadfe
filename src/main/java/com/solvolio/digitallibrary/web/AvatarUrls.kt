package com.solvolio.digitallibrary.web

import com.solvolio.utility.KeepForProguard

/**
 * A user's avatar image URLs, without a scheme ("//host/path").
 */
@KeepForProguard
data class AvatarUrls(val avatarUrlLarge: String?)
