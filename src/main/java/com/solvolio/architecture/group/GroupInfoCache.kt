package com.solvolio.architecture.group

import com.solvolio.digitallibrary.web.AccountService
import com.solvolio.utility.ConnectivityUtility
import java.util.concurrent.ConcurrentHashMap

/**
 * Group names and avatars, fetched from the account service once per group id and then kept for
 * the life of the process. Calls may block on the network, so make them off the main thread.
 */
object GroupInfoCache {
    private val groupsById = ConcurrentHashMap<String, GroupInfo>()

    /**
     * Null for a null or empty id, when offline with nothing cached, or when the service knows no
     * such group.
     */
    fun getGroup(groupId: String?): GroupInfo? {
        if (groupId.isNullOrEmpty()) {
            return null
        }
        groupsById[groupId]?.let { return it }
        if (!ConnectivityUtility.isConnected()) {
            return null
        }

        val group = AccountService().use { it.getGroup(groupId) } ?: return null
        return GroupInfo(group.name, group.avatarUrl).also { groupsById[groupId] = it }
    }

    fun getGroupName(groupId: String?): String? = getGroup(groupId)?.name
}
