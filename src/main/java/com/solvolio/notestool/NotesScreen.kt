/*
 * Navigation screen that shows the notes modal for a list of note ids, carried through a Parcel as
 * one string list.
 */
package com.solvolio.notestool

import android.os.Parcel
import android.os.Parcelable

import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.notes.view.MainNotesModalFragment

class NotesScreen(val noteIds: List<String>) : FragmentScreen() {
    override val name = "NotesScreen"
    override val historyTag = "NotesScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG
    override fun createFragment() = MainNotesModalFragment.newInstance(noteIds)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(noteIds)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NotesScreen> {
        override fun createFromParcel(parcel: Parcel): NotesScreen {
            // readStringList fills a list supplied by the caller, so an empty ArrayList is created
            // first; it ends up holding the ids in the order they were written.
            val noteIdList = ArrayList<String>()
            parcel.readStringList(noteIdList)

            return NotesScreen(noteIdList)
        }

        override fun newArray(size: Int) = arrayOfNulls<NotesScreen>(size)
    }
}
