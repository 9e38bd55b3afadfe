/*
 * Describes the sermon screen for the navigator: it holds only the document id and builds the
 * sermon fragment inside a workspace modal wrapper. It is parcelable, so the screen can be saved
 * and rebuilt from that one string.
 */
package com.solvolio.commonlogos.sermons.view

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.workspace.WorkspaceModalFragment

class SermonPresenterScreen(private val documentId: String?): FragmentScreen() {

    override val name = "SermonPresenterScreen"
    override val historyTag: String = name
    /**
     * Opening a sermon removes any earlier sermon screen from history, so at most one stays on the
     * stack.
     */
    override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun createFragment(): Fragment {
        val bundle = Bundle()
        // A null id is stored as a null string under the key. The fragment then loads an empty id.
        bundle.putString("DocumentId", documentId)
        return WorkspaceModalFragment.newInstance(SermonPresenterFragment::class, bundle)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the id is written, and createFromParcel reads exactly that one string back. Both
        // must change together.
        parcel.writeString(documentId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SermonPresenterScreen> {
        override fun createFromParcel(parcel: Parcel): SermonPresenterScreen {
            return SermonPresenterScreen(parcel.readString())
        }

        override fun newArray(size: Int): Array<SermonPresenterScreen?> {
            return arrayOfNulls(size)
        }
    }
}
