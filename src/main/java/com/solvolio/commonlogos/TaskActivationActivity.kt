package com.solvolio.commonlogos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.app.MainActivity

/**
 * Started when the app already runs: brings the running main screen to the front, where the
 * queued navigation is performed, and closes itself. While signing in, it only closes.
 */
class TaskActivationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // While signing in there is no main screen to bring up: sign-in stays in front, and the main screen it starts
        // performs the queued navigation.
        if (OurAccountManager.getInstance().isAuthenticated) {
            val intent = MainActivity.newIntent(this)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }
        finish()
    }
}
