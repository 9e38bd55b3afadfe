/*
 * Looks up users by id, first in an in-memory map and otherwise through AccountService. Each
 * fetched user, including an unknown-user placeholder, is stored in the map. The whole map is then
 * written to a disk cache that expires after one week. The map is filled from that cache when the
 * object is first used, so lookups work offline until the cache expires.
 */
package com.solvolio.commonlogos.prayers.model

import android.util.Log
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.homepage.domain.factory.client.DtoCache
import com.solvolio.digitallibrary.web.AccountService
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.TimeUtility
import com.solvolio.utility.android.ApplicationUtility
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

object UserManager {
    private val MILLIS_PER_WEEK = TimeUtility.daysToMilliseconds(7L)
    private val UNKNOWN_USER = getString(R.string.prayers_unknown_user)

    private val dtoCache = DtoCache("com.solvolio.commonlogos.prayers.model.UserManager",
        "UserList", UserList::class.java)
    /**
     * The map is filled from disk when the object initializes, and an expired or missing cache
     * gives an empty map.
     */
    private val idToUserCache: MutableMap<String, User> = ConcurrentHashMap(restoreCache())

    fun getUser(userId: String?): User? {
        if (userId == null) {
            return null
        }

        // Reads from the ConcurrentHashMap without locking, and only misses go on to the
        // synchronized loader.
        return idToUserCache[userId] ?: loadIfPoss(userId)
    }

    @Synchronized
    private fun loadIfPoss(userId: String): User? {
        // Check cache again in case another thread has since obtained this information
        idToUserCache[userId]
            ?.let { return it }

        // Only fetch from the server when online
        if (!ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
            // Nothing is stored when offline, so a later call tries the server again.
            return null
        }

        val user = AccountService().use { accountService ->
            val accountUser = accountService.getUserById(userId)
            accountUser?.let {
                // Prefixes "http:" to the large avatar URL, and leaves the URL null when no avatar
                // URL is present.
                val avatarUrl = accountUser.avatarUrls?.avatarUrlLarge?.let { "http:" + it }
                // Ids the server does not return are stored under the unknown-user name, so they
                // are not fetched again while cached.
                User(userId, accountUser.alias, avatarUrl)
            } ?: User(userId, UNKNOWN_USER, null)
        }

        idToUserCache[userId] = user
        // Rewrites the full snapshot on every fetch, which also pushes the one-week expiry
        // forward.
        saveCache(idToUserCache.values.toList())
        return user
    }

    private fun saveCache(users: List<User>) {
        Log.d("UserManager", "Saving user cache entries: ${users.size}")
        val expiration = Date(Date().time + MILLIS_PER_WEEK)
        dtoCache.saveToCache(UserList(users), expiration)
    }

    private fun restoreCache(): Map<String, User> {
        val cachedDto = dtoCache.unexpiredCachedDto
        cachedDto?.let {
            Log.d("UserManager", "Restoring user cache entries: ${cachedDto.userList.size}")
            // If the cache holds duplicate ids, toMap keeps the last one.
            return cachedDto.userList.asSequence().map { Pair(it.userId, it) }.toMap()
        }

        return emptyMap()
    }
}
