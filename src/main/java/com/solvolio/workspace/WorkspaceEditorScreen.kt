/*
 * Describes a navigation screen that shows the workspace editor fragment and carries a list of
 * worksheets, which it writes to a parcel as one JSON string. Each secondary constructor runs the
 * primary constructor and init before adding its worksheets. CREATOR reads that string back and
 * rebuilds the screen through the list constructor.
 */
package com.solvolio.workspace

import android.content.res.Configuration
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.fasterxml.jackson.core.type.TypeReference
import com.solvolio.commonlogos.R
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.navigation.ScreenLevel
import com.solvolio.navigation.ScreenRetentionPolicy
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.Worksheet

class WorkspaceEditorScreen() : FragmentScreen()
{
    val newWorksheets = ArrayList<Worksheet>()

    override val name = "WorkspaceEditorScreen"
    override fun createFragment(): Fragment = WorkspaceEditorFragment()
    override val historyTag = "WorkspaceEditorScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG
    override val level = ScreenLevel.BELOW_CONTENT
    override val retentionPolicy = ScreenRetentionPolicy.KEEP_ALIVE

    override val statusBarColor: Int

    /**
     * Delegation to this() means init has already set the status bar color before the worksheet is
     * added.
     */
    constructor(newWorksheet: Worksheet) : this()
    {
        newWorksheets.add(newWorksheet)
    }

    constructor(newWorksheets: List<Worksheet>) : this()
    {
        this.newWorksheets.addAll(newWorksheets)
    }

    init
    {
        val context = ApplicationUtility.getApplicationContext()
        val resources = context.resources
        val isLandscape = (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        // Chosen once per instance: landscape on a small display gives the phone-landscape
        // attribute, and any other case gives the default attribute.
        statusBarColor = if (isLandscape && ApplicationUtility.isSmallDisplay())
                             R.attr.workspaceEditorStatusBarColorPhoneLandscape
                         else R.attr.workspaceEditorStatusBarColor
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        // The whole list goes into a single string, which createFromParcel reads back with one
        // readString call.
        val jsonString = JsonUtility.toJson(newWorksheets)
        parcel.writeString(jsonString)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<WorkspaceEditorScreen>
    {
        override fun createFromParcel(parcel: Parcel): WorkspaceEditorScreen
        {
            var newWorksheets: List<Worksheet> = arrayListOf()
            val jsonString = parcel.readString()
            // An empty string gives an empty list without parsing.
            if (jsonString != "")
            {
                newWorksheets = JsonUtility.fromJson(jsonString, s_typeReference)
            }
            return WorkspaceEditorScreen(newWorksheets)
        }

        override fun newArray(size: Int) = arrayOfNulls<WorkspaceEditorScreen>(size)

        /**
         * Keeps the full List<Worksheet> type for the fromJson call in createFromParcel.
         */
        private val s_typeReference = object : TypeReference<List<Worksheet>>() {}
    }
}
