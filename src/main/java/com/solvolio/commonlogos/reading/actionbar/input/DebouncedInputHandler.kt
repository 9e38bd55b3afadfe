package com.solvolio.commonlogos.reading.actionbar.input

import com.solvolio.utility.WorkState
import com.solvolio.utility.android.StandardWorkState
import java.util.Timer
import java.util.TimerTask

class DebouncedInputHandler : IInputHandler {

    companion object {
        private const val TIME_TO_WAIT_FOR_MORE_INPUT_MS = 1000L
    }

    private var delayTimer : Timer? = null
    private var workState: WorkState? = null

    override fun handleUserInput(inputText : String, action : (String, WorkState) -> Unit){
        // If we have an outstanding timer (likely waiting for the user to finish typing),
        // cancel it so it doesn't expire and attempt to search for the old input
        delayTimer?.cancel()

        // If we have an outstanding search in progress, cancel it
        workState?.cancel()

        // Each input gets a new Timer, and each Timer runs its own background thread.
        delayTimer = Timer()
        // Each scheduled run gets its own state, so the next input cancels only that run.
        val state = StandardWorkState()
        workState = state
        delayTimer?.schedule(
            object : TimerTask() {
                override fun run() {
                    // Runs on the timer thread one second after the last input.
                    action(inputText, state)
                }
            },
            TIME_TO_WAIT_FOR_MORE_INPUT_MS
        )
    }
}
