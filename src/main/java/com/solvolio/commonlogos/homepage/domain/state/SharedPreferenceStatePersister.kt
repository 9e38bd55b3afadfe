/*
 * Keeps named string values in the app-private SharedPreferences file named by groupName, one key
 * per name.
 */
package com.solvolio.commonlogos.homepage.domain.state

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.solvolio.utility.android.ApplicationUtility

class SharedPreferenceStatePersister(val groupName: String) : IStatePersister {
    val preferences: SharedPreferences =
        ApplicationUtility.getApplicationContext().getSharedPreferences(groupName, Context.MODE_PRIVATE)

    override fun save(name: String, value: String) {
        // commit() writes synchronously, so the value is stored before save returns.
        preferences.edit().putString(name, value).commit()
    }

    override fun get(name: String): String? {
        // Gives null when nothing is stored under name.
        return preferences.getString(name, null)
    }

    override fun reset(name: String) {
        Log.w("SharedPreferenceStatePersister", "Resetting Homepage state")
        preferences.edit().remove(name).commit()
    }

    companion object
}
