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
            // With no override, the title key is left out of the bundle entirely rather than
            // stored as null.
            if (overrideToolbarTitle != null) {
                putString("DocumentListTitleOverride", overrideToolbarTitle)
            }
        }
        return WorkspaceModalFragment.newInstance(DocumentListFragment::class, args)
    }

    override fun describeContents(): Int = 0

    /**
     * None of the constructor values are written. A screen restored from a parcel comes back with
     * the DEFAULT kind, isChooser false and no title override.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit

    companion object CREATOR : Parcelable.Creator<DocumentsScreen> {
        override fun createFromParcel(parcel: Parcel): DocumentsScreen = DocumentsScreen()
        override fun newArray(size: Int): Array<DocumentsScreen?> = arrayOfNulls(size)
    }
}
