package com.solvolio.notes.view

/**
 * Icon tint colours (ARGB) of the notebook chooser: the notebook icons and the check mark.
 */
object Constants {
    /** Grey, 0xFF6D6D6D. */
    const val ICON_COLOR: Int = -0x929293

    /** Blue, 0xFF1E88E5. */
    const val CHECKMARK_COLOR: Int = -0xe1771b
}
