/*
 * Describes the workspace as a navigation screen: it builds WorkspaceFragment and states its
 * history tag, level, retention and dependency screen. The optional Worksheet is carried through a
 * Parcel as JSON text, and the CREATOR rebuilds it.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.Screen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.navigation.ScreenLevel
import com.solvolio.navigation.ScreenRetentionPolicy
import com.solvolio.utility.JsonUtility
import com.solvolio.workspace.model.Worksheet

class WorkspaceScreen(val newWorksheet: Worksheet? = null) : FragmentScreen() {

  override fun createFragment(): Fragment = WorkspaceFragment()

  override val name = "WorkspaceScreen"

  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // A null worksheet is written as an empty string; createFromParcel maps the empty string back
    // to null.
    parcel.writeString(newWorksheet?.let { JsonUtility.toJson(it) } ?: "")
  }

  override val historyTag = "WorkspaceScreen"

  override val historyTagBehavior: ScreenHistoryTagBehavior
    get() = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

  /**
   * A new WorkspaceEditorScreen is returned each time this is read.
   */
  override val dependency: Screen
    get() = WorkspaceEditorScreen()

  override val level: ScreenLevel
    get() = ScreenLevel.CONTENT

  override val retentionPolicy: ScreenRetentionPolicy
    get() = ScreenRetentionPolicy.KEEP_ALIVE

  companion object CREATOR : Parcelable.Creator<WorkspaceScreen> {
    override fun createFromParcel(parcel: Parcel): WorkspaceScreen {
      val newWorksheetJson = parcel.readString()
      // Any value other than the empty string is parsed as Worksheet JSON.
      val newWorksheet = if (newWorksheetJson != "") JsonUtility.fromJson(newWorksheetJson, Worksheet::class.java) else null
      return WorkspaceScreen(newWorksheet)
    }

    override fun newArray(size: Int): Array<WorkspaceScreen?> {
      return arrayOfNulls(size)
    }
  }
}
