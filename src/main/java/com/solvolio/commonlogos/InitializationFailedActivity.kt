package com.solvolio.commonlogos

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * Tells why the app could not start: the string resource in the "error" extra.
 */
class InitializationFailedActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initialization_failed)
        val error = intent.getIntExtra("error", 0)
        findViewById<TextView>(R.id.initialization_error).setText(
            if (error != 0) error else R.string.initialization_failed)
    }
}
