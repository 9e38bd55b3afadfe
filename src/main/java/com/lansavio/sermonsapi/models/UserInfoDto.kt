/*
 * Pairs an optional user name with an optional numeric user id, both null by default.
 */
package com.lansavio.sermonsapi.models

data class UserInfoDto(
    val name: String? = null,
    val userId: Int? = null
)
