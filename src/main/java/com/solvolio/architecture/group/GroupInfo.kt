package com.solvolio.architecture.group

/**
 * A group's display name and avatar URL (without scheme, for example "//host/avatar.png").
 */
data class GroupInfo(val name: String?, val avatarUrl: String?)
