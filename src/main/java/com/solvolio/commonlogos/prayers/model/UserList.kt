package com.solvolio.commonlogos.prayers.model

import com.solvolio.utility.KeepForProguard

// Wrapper for the list of users stored in the user cache
@KeepForProguard
data class UserList(val userList: List<User>)
