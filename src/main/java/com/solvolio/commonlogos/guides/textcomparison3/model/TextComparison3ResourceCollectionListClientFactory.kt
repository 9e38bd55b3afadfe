package com.solvolio.commonlogos.guides.textcomparison3.model

import android.content.Context
import com.solvolio.commonlogos.resourcecollections.ResourceCollectionListClient
import com.solvolio.utility.android.ApplicationUtility

/**
 * The one collections client of the text comparison panel; the chosen collection is kept in the
 * "TextComparison3" preferences.
 */
object TextComparison3ResourceCollectionListClientFactory {
    private const val PREFERENCES_NAME = "TextComparison3"
    private const val DEFAULT_COLLECTION_KEY = "DefaultCollection"

    private val client: ResourceCollectionListClient by lazy {
        ResourceCollectionListClient(
            ApplicationUtility.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE),
            DEFAULT_COLLECTION_KEY
        )
    }

    @JvmStatic
    fun getInstance(): ResourceCollectionListClient = client
}
