/*
 * Describes a configurable destination that opens DocumentListFragment in WorkspaceModalFragment.
 * The three constructor values travel two ways: createFragment copies them into the fragment's
 * argument Bundle under string keys, and writeToParcel with createFromParcel carries them across a
 * parcel so a restored screen builds the same fragment.
 */
package com.solvolio.workspace

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.DocumentListFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class DocumentsScreen(
    private val documentKind: DocumentListFragment.KindMode = DocumentListFragment.KindMode.DEFAULT,
    private val isChooser: Boolean = false,
    private val overrideToolbarTitle: String? = null,
) : FragmentScreen() {

    override val name: String = "DocumentsScreen"

    override val historyTag: String = "DocumentsScreen"

    override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun createFragment(): Fragment {
        val args = Bundle().apply {
            putSerializable("DocumentListKindKey", documentKind)
            putBoolean("DocumentListIsChooser", isChooser)
            // The title key is left out entirely when there is no override, so the Bundle carries
            // no entry for it rather than a null.
            if (overrideToolbarTitle != null) {
                putString("DocumentListTitleOverride", overrideToolbarTitle)
            }
        }
        return WorkspaceModalFragment.newInstance(DocumentListFragment::class, args)
    }

    override fun describeContents(): Int = 0

    /**
     * Writes the kind, the chooser flag and the title override, in that order, so a screen
     * restored from a parcel keeps all of its constructor values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(documentKind)
        // The flag goes as an int, 1 for true and 0 for false; createFromParcel treats any nonzero
        // value as true.
        parcel.writeInt(if (isChooser) 1 else 0)
        parcel.writeString(overrideToolbarTitle)
    }

    companion object CREATOR : Parcelable.Creator<DocumentsScreen> {
        /**
         * Values are read in the same order they were written; reading in a different order would
         * hand them to the wrong parameters.
         */
        override fun createFromParcel(parcel: Parcel): DocumentsScreen = DocumentsScreen(
            parcel.readSerializable() as DocumentListFragment.KindMode,
            parcel.readInt() != 0,
            parcel.readString(),
        )
        override fun newArray(size: Int): Array<DocumentsScreen?> = arrayOfNulls(size)
    }
}
