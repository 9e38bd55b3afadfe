package com.solvolio.commonlogos

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lansavio.account.OurAccountManager
import com.solvolio.notes.model.NoteDao
import java.util.concurrent.Executors

/**
 * Checks the notes service for notes changed elsewhere. Each sync sends "NotesToolSyncStatusChanged"
 * (extra "IsSyncing") when it starts and ends, and "NoteUpdated" (extra "NoteId") for each note modified
 * since the sync before; the first sync only records the newest modification time.
 */
class NotesToolSyncService(context: Context) {
    private val broadcastManager = LocalBroadcastManager.getInstance(context.applicationContext)
    private val executor = Executors.newSingleThreadExecutor()

    @Volatile
    private var syncing = false
    private var lastModified: String? = null

    fun isSyncing(): Boolean = syncing

    /**
     * Syncs on a background thread; does nothing without a signed-in user.
     */
    fun syncNow() {
        executor.execute { sync() }
    }

    private fun sync() {
        if (!OurAccountManager.getInstance().isAuthenticated) {
            return
        }
        setSyncing(true)
        try {
            // Notes come newest first, so the page stops at the first one the last sync already saw.
            val notes = NoteDao().findNotes(null, "", null).notesList
            val previous = lastModified
            if (previous != null) {
                notes.takeWhile { (it.modified ?: "") > previous }
                    .forEach { broadcastManager.sendBroadcast(Intent("NoteUpdated").putExtra("NoteId", it.id)) }
            }
            notes.firstOrNull()?.modified?.let { lastModified = it }
        } catch (e: Exception) {
            Log.w(TAG, "Notes sync failed", e)
        } finally {
            setSyncing(false)
        }
    }

    private fun setSyncing(isSyncing: Boolean) {
        syncing = isSyncing
        broadcastManager.sendBroadcast(Intent("NotesToolSyncStatusChanged").putExtra("IsSyncing", isSyncing))
    }

    companion object {
        private const val TAG = "NotesToolSyncService"
    }
}
