package com.solvolio.commonlogos

import android.view.Menu
import android.view.MenuItem

/**
 * A page of a picker (worksheet or library picker) that puts its own items in the picker's toolbar menu.
 */
interface IPickerMenuItems {
    fun createOptionsMenu(menu: Menu)

    fun optionsItemSelected(item: MenuItem): Boolean

    fun updateToolbarMenu() {}
}
