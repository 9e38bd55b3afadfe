package com.solvolio.digitallibrary.visualmarkup.notes

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.digitallibrary.visualmarkup.CachingVisualFilter
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.documents.contracts.notes.INotesManager
import com.solvolio.documents.contracts.notes.NoteInfo
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.DispatcherCaller

/**
 * Keeps note markup per text range so each range is loaded from the notes manager once, and drops
 * the whole cache when a note or its anchors change.
 */
public class NotesToolVisualFilter : CachingVisualFilter<ResourceMarkupTarget, List<NoteInfo>>(), INotesVisualFilter {
    private val notesToolManager: INotesManager

    /**
     * A map of ResourceTextRange to List<NoteInfo>.
     *
     * This is a cached map of note info's for a specific range. It is augmented everytime we load and cache note info for the provided text range and cleared when the ToolManager announces an update.
     */
    private val noteInfoMap = mutableMapOf<ResourceTextRange, List<NoteInfo>>()

    /**
     * Both broadcast kinds end here through callSoon rather than clearing the cache inside the
     * receiver.
     */
    private val dispatchNotesUpdatedCaller =
            DispatcherCaller(500L) { dispatchNotesUpdated() }

    private val changedNoteIds = mutableSetOf<String>()

    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("NoteUpdated" == intent.action) {
                val extras = intent.extras
                val noteId = extras?.getString("NoteId")
                // Updates that arrive after close, or that carry no note id, are ignored.
                if ( isClosed || noteId == null ) return
                onNoteUpdated(noteId)
            } else if ("NotesAnchorsUpdated" == intent.action) {
                dispatchNotesUpdatedCaller.callSoon()
            }
        }
    }

    init {
        notesToolManager = LogosServices.getNotesToolManager()

        val noteUpdatedIntentFilter = IntentFilter().also {
            it.addAction("NoteUpdated")
        }

        val notesAnchorsUpdatedIntentFilter = IntentFilter().also {
            it.addAction("NotesAnchorsUpdated")
        }

        // One receiver is registered under two filters; the single unregisterReceiver in close
        // removes both registrations.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(receiver, noteUpdatedIntentFilter)
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(receiver, notesAnchorsUpdatedIntentFilter)
    }

    override fun close() {
        super.close()

        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(receiver)
    }

    override fun cacheDataCore(params: ResourceMarkupTarget, result: List<NoteInfo>): Boolean {
        val displayRegion = params.targetRegion
        val textRange = displayRegion.textRange

        // Every access to noteInfoMap and changedNoteIds locks on this instance.
        synchronized(this) {
            noteInfoMap[textRange] = result
        }

        // We always update the cache so we always return true.
        return true
    }

    override fun loadDataCore(params: ResourceMarkupTarget, state: WorkState) : List<NoteInfo> {
        return notesToolManager.loadNoteMarkup(params)
    }

    override fun generateMarkupForTarget(target: ResourceMarkupTarget) {
        val displayRegion = target.targetRegion
        val textRange = displayRegion.textRange

        val notesToolInfoList: List<NoteInfo>?
        synchronized(this) {
            // A miss stores an empty list as a placeholder and yields null, so only the first
            // request for a range starts a load. Later requests draw nothing until cacheDataCore
            // replaces the placeholder.
            notesToolInfoList = noteInfoMap.getOrElse(textRange) {
                val list: List<NoteInfo> = emptyList()
                noteInfoMap[textRange] = list
                null
            }
        }

        // The load starts after the lock is released.
        if (notesToolInfoList == null)
            loadDataAsync(target)
        else
            doGenerateMarkup(target, notesToolInfoList)
    }

    override fun findCachedIntersectingNoteInfos(range: ResourceTextRange, highlightsOnly: Boolean) : List<NoteInfo> {
        val intersectingNotesToolInfoList = mutableListOf<NoteInfo>()
        synchronized(this) {
            // First we get all the noteInfoMap entries whose range intersects
            // Then we map this to get all infoList items (of type List<NoteInfo>)
            // However this gives us a list of lists of NoteInfos
            // Flattening this gets us our simple List<NoteInfo>
            // This can still contain notes outside the range.
            // Therefore we filter this list by finding the intersect again.
            noteInfoMap.filter { it.key.intersect(range) }.map { it.value }.flatten().filter { it.textRange.intersect(range) && (!highlightsOnly || it.isHighlight)}
                    .let { intersectingNotesToolInfoList.addAll(it) }
        }

        return intersectingNotesToolInfoList
    }

    private fun doGenerateMarkup(target: ResourceMarkupTarget, noteInfoList: List<NoteInfo>) {
        for (noteInfo in noteInfoList) {
            NotesVisualFilterUtility.addTextRangeMarkup(target, noteInfo)
        }
    }

    private fun onNoteUpdated(noteId: String) {
        synchronized(this) {
            changedNoteIds.add(noteId)
        }
        dispatchNotesUpdatedCaller.callSoon()
    }

    private fun dispatchNotesUpdated() {
        synchronized(this) {
            // With the map emptied, every range reloads on its next generateMarkupForTarget.
            // onDataModified runs outside the lock.
            changedNoteIds.clear()
            noteInfoMap.clear()
        }
        onDataModified()
    }
}
