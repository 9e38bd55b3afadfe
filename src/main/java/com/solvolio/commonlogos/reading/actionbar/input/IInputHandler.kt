package com.solvolio.commonlogos.reading.actionbar.input

import com.solvolio.utility.WorkState

/**
 * Decides when typed omnibox text is acted on, and with which work state.
 */
interface IInputHandler {
    fun handleUserInput(inputText: String, action: (String, WorkState) -> Unit)
}
