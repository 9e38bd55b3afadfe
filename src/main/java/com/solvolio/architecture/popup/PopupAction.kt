/*
 * Pairs a label with a no-argument callback run when chosen.
 */
package com.solvolio.architecture.popup

data class PopupAction(
    val name: String,
    val action: () -> Unit
)
