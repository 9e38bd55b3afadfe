package com.solvolio.commonlogos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.solvolio.commonlogos.app.MainActivity

/**
 * Started when the app already runs: brings the running main screen to the front, where the
 * queued navigation is performed, and closes itself.
 */
class TaskActivationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = MainActivity.newIntent(this)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        finish()
    }
}
