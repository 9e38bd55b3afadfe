package com.solvolio.commonlogos.licensing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.preference.PreferenceManager
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.utility.android.ApplicationUtility

/**
 * Tells once that the free library has been unlocked for this account. Started at startup, its
 * button goes on to the main screen; otherwise it just closes.
 */
class LogosBasicUnlockedActivity : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logos_basic_unlocked)
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SHOWN, true).apply()
        val fromStartup = intent.getBooleanExtra(FROM_STARTUP, false)
        findViewById<Button>(R.id.logos_basic_continue_button).setOnClickListener {
            if (fromStartup) {
                startActivity(MainActivity.newIntent(this))
            }
            finish()
        }
    }

    companion object {
        private const val SHOWN = "LogosBasicUnlockedShown"
        private const val FROM_STARTUP = "FromStartup"

        /**
         * True until the message has been shown once.
         */
        @JvmStatic
        fun shouldShow(): Boolean {
            return !PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
                .getBoolean(SHOWN, false)
        }

        @JvmStatic
        fun newIntent(context: Context, fromStartup: Boolean): Intent =
            Intent(context, LogosBasicUnlockedActivity::class.java).putExtra(FROM_STARTUP, fromStartup)
    }
}
