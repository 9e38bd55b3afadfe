/*
 * Shows allow and deny buttons for usage signals. Either answer is stored in the default shared
 * preferences, then the main screen is started and this screen closes. shouldShowAtStartup tests
 * only whether the key is present, so after either answer the screen is not offered again.
 */
package com.solvolio.commonlogos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.preference.PreferenceManager
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.utility.android.ApplicationUtility

/**
 * Asks once whether the app may send usage signals, stores the answer and goes on to the main
 * screen.
 */
class RequestSignalsPermissionActivity : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_signals_permission)
        findViewById<Button>(R.id.signals_allow_button).setOnClickListener { answer(true) }
        findViewById<Button>(R.id.signals_deny_button).setOnClickListener { answer(false) }
    }

    private fun answer(allowed: Boolean) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // shouldShowAtStartup sees the answer straight away.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putBoolean(SIGNALS_ALLOWED, allowed)
            .apply()
        startActivity(MainActivity.newIntent(this))
        // Finishing means Back from the main screen does not return to this question.
        finish()
    }

    companion object {
        private const val SIGNALS_ALLOWED = "SignalsPermissionAllowed"

        /**
         * True until the question has been answered.
         */
        @JvmStatic
        fun shouldShowAtStartup(): Boolean {
            // Uses contains rather than the stored value, so a denial also counts as answered.
            return !PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
                .contains(SIGNALS_ALLOWED)
        }

        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, RequestSignalsPermissionActivity::class.java)
    }
}
