package com.solvolio.architecture.bottomsheet

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Model that defines a single line item in a BottomSheet linear and list layout, containing a line
 * of text, an optional icon and making a given event happen when clicked.
 */
data class LansavioBottomSheetItem(
    @StringRes val itemTitle: Int,
    @DrawableRes val itemIcon: Int? = null,
    val onClickAction: (() -> Unit)?
)
