package com.solvolio.commonlogos.reading.actionbar.input

import com.solvolio.utility.WorkState
import com.solvolio.utility.android.StandardWorkState

class SimpleInputHandler : IInputHandler {

    private var workState: WorkState? = null

    override fun handleUserInput(inputText: String, action: (String, WorkState) -> Unit) {
        // Blank input is dropped; other input runs at once and cancels the run before it, so
        // results of older text that finish later are dropped.
        if (inputText.isNotBlank()) {
            workState?.cancel()
            val state = StandardWorkState()
            workState = state
            action(inputText, state)
        }
    }
}
