package com.solvolio.commonlogos.reading.actionbar.input

import com.solvolio.utility.WorkState

class SimpleInputHandler : IInputHandler {

    override fun handleUserInput(inputText: String, action: (String, WorkState) -> Unit) {
        // Blank input is dropped; other input runs at once and cannot be cancelled.
        if (inputText.isNotBlank())
            action(inputText, WorkState.NONE)
    }
}
