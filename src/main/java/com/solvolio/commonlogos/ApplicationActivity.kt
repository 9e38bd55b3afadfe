/*
 * Subclasses call these helpers. Both sign-in methods open SignInActivity, and the register one
 * also sets EXTRA_REGISTER to true.
 */
package com.solvolio.commonlogos

import android.content.Intent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities: keyboard handling and the way to the sign-in screen.
 */
open class ApplicationActivity : AppCompatActivity() {

    fun hideSoftKeyboard() {
        // When nothing has focus, the decor view stands in, so there is still a window token to
        // pass to the input method manager.
        val view = currentFocus ?: window.decorView
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showSignInFragment() {
        startActivity(Intent(this, SignInActivity::class.java))
    }

    fun showRegisterFragment() {
        startActivity(Intent(this, SignInActivity::class.java).putExtra(SignInActivity.EXTRA_REGISTER, true))
    }
}
