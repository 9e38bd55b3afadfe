package com.solvolio.architecture

import android.graphics.drawable.Drawable

/**
 * Class to hold the various menu items to be passed
 * to the API.
 */
data class ToolbarMenuItem(val id: Int,
                           val text: String,
                           val showWhen: Int,
                           val icon: Drawable? = null,
                           val action: () -> Unit)
