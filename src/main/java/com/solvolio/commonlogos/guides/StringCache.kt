/*
 * Stores strings in a named private SharedPreferences file, each wrapped with its name and an
 * expiry time and saved as JSON. Reads parse the JSON back and return the string without checking
 * expiry; only deleteExpiredItems removes stale entries, along with any value that fails to parse.
 */
package com.solvolio.commonlogos.guides

import android.content.Context
import android.util.Log
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.KeepForProguard
import com.solvolio.utility.android.ApplicationUtility
import java.util.Date

class StringCache(private val cacheName: String) {

    fun getCachedItem(itemName: String): String? = getCachedDto(itemName)?.item

    fun saveToCache(itemName: String, item: String, overwrite: Boolean) {
        val preferences = getSharedPreferences()
        // With overwrite false, an existing key keeps both its old value and its old expiry.
        if (overwrite || !preferences.contains(itemName)) {
            CachedStringDto(itemName, item, oneDayFromNow().time).let { JsonUtility.toJson(it) }?.let {
                preferences.edit().putString(itemName, it).apply()
            }
        }
    }

    fun deleteExpiredItems() {
        Log.d("StringCache", "Cleaning guide web page cache")
        val preferences = getSharedPreferences()
        val now = Date().time
        preferences.all.forEach {
            val dto = dtoFromJson(it.value.toString())
            // Values that don't parse as a dto are removed too, so anything else in this
            // preferences file is cleared.
            if (dto == null || dto.expires < now) {
                Log.d("StringCache", "removing ${it.key}")
                preferences.edit().remove(it.key).apply()
            }
        }
    }

    private fun getCachedDto(name: String): CachedStringDto? = getSharedPreferences().getString(name, null)?.let { dtoFromJson(it) }

    private fun dtoFromJson (it: String): CachedStringDto? = JsonUtility.fromJson(it, CachedStringDto::class.java)

    /**
     * 1000*60*60*24 is 86,400,000 ms, which fits in an Int before being added to the Long
     * timestamp.
     */
    private fun oneDayFromNow() = Date(Date().time + 1000 * 60 * 60 * 24) // add 24 hours

    private fun getSharedPreferences() = ApplicationUtility.getApplicationContext()
        .getSharedPreferences(cacheName, Context.MODE_PRIVATE)

    @KeepForProguard
    data class CachedStringDto(val itemName: String, val item: String, val expires: Long)

    companion object
}
