package com.solvolio.commonlogos.homepage.domain.factory.client

import android.content.Context
import android.content.SharedPreferences

import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.DateUtility
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

import java.util.Date

/**
 * Keeps one DTO per itemName in the SharedPreferences file cacheName. The JSON goes under
 * "<itemName>Dto" and the expiration time in milliseconds under "<itemName>Date".
 */
class DtoCache<A>(
    private val cacheName: String,
    private val itemName: String,
    private val clazz: Class<A>,
) {
    /**
     * Returns the saved DTO if its expiration date is not before today, or if there is no network connection;
     * otherwise `null`.
     */
    val unexpiredCachedDto: A?
        get() {
            val today = DateUtility.getToday()
            val sharedPreferences = sharedPreferences
            // The default of 0 makes a never-saved entry compare as expired.
            val cachedDtoDateMilliseconds = sharedPreferences.getLong("${itemName}Date", 0)
            // With no connection, an expired DTO is still returned, because stale data beats
            // nothing offline.
            if (cachedDtoDateMilliseconds >= today.time || !ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
                val savedDto = getSavedDto(sharedPreferences, itemName)
                if (savedDto != null) {
                    return savedDto
                }
            }
            return null
        }

    /**
     * Returns the saved DTO, regardless of its expiration date.
     */
    val expiredCachedDto: A?
        get() = getSavedDto(sharedPreferences, itemName)

    /**
     * Saves the specified object to the cache, with an expiration date of today.
     * The object is not saved to the cache if it is `null`.
     *
     * @param dto The object to cache.
     */
    @JvmOverloads
    fun saveToCache(
        dto: A?,
        cacheUntil: Date = DateUtility.getToday(),
    ) {
        if (dto != null) {
            val json = JsonUtility.toJson(dto)
                // Both keys go in one edit so the DTO and its date are written together. commit
                // writes synchronously before returning.
                sharedPreferences
                    .edit()
                    .putString("${itemName}Dto", json)
                    .putLong("${itemName}Date", cacheUntil.time)
                    .commit()
        }
    }

    /**
     * @return `true` if the cached DTO is expired or missing; otherwise `false`.
     */
    val isExpiredOrEmpty: Boolean
        get() {
            val cachedDtoDateMilliseconds =
                sharedPreferences.getLong("${itemName}Date", 0)
            // Only the date key is checked. A missing entry reads 0 and so counts as expired.
            return cachedDtoDateMilliseconds < DateUtility.getToday().time
        }

    /**
     * @return The shared preferences for the cache.
     */
    private val sharedPreferences: SharedPreferences
        get() = ApplicationUtility.getApplicationContext().getSharedPreferences(cacheName, Context.MODE_PRIVATE)

    /**
     * @return The saved DTO associated with the specified name.
     */
    private fun getSavedDto(
        sharedPreferences: SharedPreferences,
        name: String,
    ): A? = sharedPreferences
        .getString("${name}Dto", null)
        ?.let { JsonUtility.fromJson(it, clazz) }

    companion object
}
