/*
 * Describes a navigation screen that opens the translation fragment inside a workspace modal
 * fragment and carries one optional resource id. createFragment hands that id to the fragment
 * through a bundle, and the Parcelable methods save and restore the same id so the screen can be
 * rebuilt.
 */
package com.solvolio.workspace

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.passagelists.view.TranslationFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class PassageListTranslationScreen(private val resourceId: String?) : FragmentScreen() {
    override fun createFragment(): Fragment
    {
        val bundle = Bundle()
        // The key must match the one the translation fragment reads. A null resourceId is stored
        // as a null string rather than being left out.
        bundle.putString("TranslationResourceId", resourceId)
        return WorkspaceModalFragment.newInstance(TranslationFragment::class, bundle)
    }

    override val name = "PassageListTranslationScreen"

    override val historyTag: String = "PassageListTranslationScreen"

    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        // The single string is the screen's whole state. createFromParcel reads it back in the
        // same position, so any field added here must be written and read in matching order.
        parcel.writeString(resourceId)
    }

    companion object CREATOR : Parcelable.Creator<PassageListTranslationScreen> {
        override fun createFromParcel(parcel: Parcel): PassageListTranslationScreen
        {
            return PassageListTranslationScreen(parcel.readString())
        }

        override fun newArray(size: Int): Array<PassageListTranslationScreen?>
        {
            return arrayOfNulls(size)
        }
    }
}
