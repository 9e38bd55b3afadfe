/*
 * Keeps the user's resource collections and the chosen default collection in memory, and persists
 * the default's id to SharedPreferences under defaultCollectionKey. Collections load
 * asynchronously from ResourceCollectionsManager. A load starts lazily from hasCollections, or
 * from a local broadcast that is registered when the object is constructed. Results are applied on
 * the main dispatcher through setCollections, which notifies listeners only when the list actually
 * differs. The picker dialog lists TOP_BIBLES ahead of the loaded collections and routes a choice
 * through setDefaultCollectionInfo. close must be called to dismiss the dialog and unregister the
 * receiver.
 */
package com.solvolio.commonlogos.resourcecollections

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableList
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ApplicationUtility

import java.io.Closeable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResourceCollectionListClient(
        private val m_preferences: SharedPreferences,
        private val defaultCollectionKey: String) : CoroutineScopeBase(), Closeable {
    /**
     * Null until the first successful load; isInitialized and hasCollections both test this.
     */
    private var m_collections: List<ResourceCollectionInfo>? = null

    interface OnChangedCallback {
        fun onCollectionsUpdated()
        fun onDefaultCollectionChanged(defaultInfo: ResourceCollectionInfo)
    }

    // Single-choice dialog for selecting the default collection; null while it is not showing.
    private var m_dialog: Dialog? = null

    val isCollectionsPickerShowing: Boolean
        get() = m_dialog != null

    /**
     * Requires a completed load, otherwise checkState throws. Returns the cached selection if
     * there is one; otherwise it resolves the stored id, falling back to TOP_BIBLES when that id
     * matches nothing loaded. The cache is not re-resolved when the collections change later.
     */
    fun getDefaultCollectionsEntry(): ResourceCollectionInfo {
        Preconditions.checkState(this.isInitialized)

        val selectedInfo = m_selectedInfo
        if (selectedInfo != null) {
            return selectedInfo
        }

        val defaultId = m_preferences.getString(defaultCollectionKey, ResourceCollectionInfo.TOP_BIBLES.bestId)!!
        m_selectedInfo = findCollectionInfoById(defaultId)
        if (m_selectedInfo == null) {
            m_selectedInfo = ResourceCollectionInfo.TOP_BIBLES
        }
        return m_selectedInfo!!
    }

    /**
     * True while a load is in flight, so hasCollections does not start a second one.
     */
    internal var m_loadingCollections = false
    private var m_selectedInfo: ResourceCollectionInfo? = null

    internal fun setCollections(collectionsList: List<ResourceCollectionInfo>) {
        // List equality compares element by element, so reloading identical contents fires no
        // callbacks.
        if (m_collections != collectionsList) {
            m_collections = collectionsList
            for (listener in m_changeListeners) {
                listener.onCollectionsUpdated()
            }
        }
    }

    private val m_receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reloads on every matching broadcast, even while a load is already running.
            if ("ResourceCollectionsManager.ResourceCollectionsChanged" == intent.action) {
                loadCollections()
            }
        }
    }

    init {
        val intentFilter = IntentFilter("ResourceCollectionsManager.ResourceCollectionsChanged")
        // Registration happens on construction, so every instance needs close to unregister.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(m_receiver, intentFilter)
    }

    override fun close() {
        this.hideCollectionsPicker()
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(m_receiver)
    }

    private val m_changeListeners = ArrayList<OnChangedCallback>()

    fun addChangedCallback(changeListener: OnChangedCallback) {
        synchronized(m_changeListeners) {
            m_changeListeners.add(changeListener)
        }
    }

    fun removeChangedCallback(changeListener: OnChangedCallback) {
        synchronized(m_changeListeners) {
            if (!m_changeListeners.remove(changeListener)) {
                Log.w(TAG, "Failed to find change listener to remove")
            }
        }
    }

    fun showCollectionsPicker(context: Context) {

        // Throws until collections are loaded and non-empty, though the check itself starts a load
        // if none has been done.
        Preconditions.checkState(this.hasCollections())

        // Dismisses any earlier dialog so only one picker is open.
        hideCollectionsPicker()

        // TOP_BIBLES always sits at index 0; with loaded [A, B] the labels are TOP_BIBLES, A, B.
        val collections: ImmutableList<ResourceCollectionInfo> = ImmutableList.builder<ResourceCollectionInfo>().add(ResourceCollectionInfo.TOP_BIBLES).addAll(m_collections ?: emptyList()).build()

        val defaultCollection = getDefaultCollectionsEntry()

        val labels = Array(collections.size) { i -> collections[i].title }

        // If the default is absent from the list, indexOf gives -1 and no item starts checked.
        val index = collections.indexOf(defaultCollection)

        m_dialog = AlertDialog.Builder(context)
                .setTitle(R.string.resource_collections)
                .setSingleChoiceItems(labels, index) { di, i -> setDefaultCollectionInfo(collections[i]) }
                .setOnDismissListener { if (m_dialog === it) m_dialog = null }
                .show()
    }

    fun hideCollectionsPicker() {
        if (m_dialog != null) {
            m_dialog!!.dismiss()
            m_dialog = null
        }
    }

    val isInitialized: Boolean
        get() = m_collections != null

    fun hasCollections(): Boolean {
        if (m_collections == null && !m_loadingCollections) {
            // Triggers an initial load if no collections have been loaded and none is in progress.
            loadCollections()
        }

        return m_collections != null && !m_collections!!.isEmpty()
    }

    private fun setDefaultCollectionInfo(info: ResourceCollectionInfo) {
        // Reject setting the collections entry to the same value again
        val currentCollectionsEntry = getDefaultCollectionsEntry()
        // Matching is by bestId, so choosing the current default again saves nothing and notifies
        // no one.
        if (info.bestId == currentCollectionsEntry.bestId) {
            return
        }

        Log.d(TAG, "Setting default collections entry to " + info.name)
        m_selectedInfo = info

        // apply persists in the background without blocking the caller.
        m_preferences.edit().putString(defaultCollectionKey, info.bestId).apply()

        for (listener in m_changeListeners) {
            listener.onDefaultCollectionChanged(info)
        }
    }

    private fun findCollectionInfoById(id: String): ResourceCollectionInfo? {
        // TOP_BIBLES is checked first because it is never part of m_collections.
        if (ResourceCollectionInfo.TOP_BIBLES.bestId == id) {
            return ResourceCollectionInfo.TOP_BIBLES
        }
        if (m_collections != null) {
            for (result in m_collections!!) {
                if (id == result.bestId) {
                    return result
                }
            }
        }
        return null
    }

    private fun loadCollections() {
        // Set before launching so a hasCollections call made during the load sees it.
        m_loadingCollections = true

        launch(defaultErrorHandler) {
            val manager = ResourceCollectionsManager.getInstance()
            val collections = try {
                manager.getUserResourceCollections()
            } catch (e: Exception) {
                // On failure the flag is reset on the main thread, so a later hasCollections can
                // retry; the exception is then rethrown to defaultErrorHandler.
                withContext(Dispatchers.Main) { m_loadingCollections = false }
                throw e
            }
            // The list and the flag are updated together on the main thread, where listeners are
            // notified.
            launch(Dispatchers.Main) {
                Log.d(TAG, "update collections")
                setCollections(collections)
                m_loadingCollections = false
            }
        }
    }

    companion object {
        internal val TAG = "CollectionsList"
    }
}
