package com.solvolio.commonlogos

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.app.MainActivity
import com.solvolio.utility.android.OurAsyncTask

/**
 * Signs in with an email and a password; an empty field or a refused password shows a message.
 * When signed in, the main screen opens.
 */
class SignInActivity : ApplicationActivity() {

    private lateinit var emailField: EditText
    private lateinit var passwordField: EditText
    private lateinit var signInButton: Button
    private lateinit var messageText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        emailField = findViewById(R.id.sign_in_email)
        passwordField = findViewById(R.id.sign_in_password)
        signInButton = findViewById(R.id.sign_in_submit)
        messageText = findViewById(R.id.sign_in_message)
        if (intent.getBooleanExtra(EXTRA_REGISTER, false)) {
            showMessage(getString(R.string.sign_in_register_message))
        }
        signInButton.setOnClickListener { signIn() }
    }

    private fun signIn() {
        val email = emailField.text.toString().trim()
        val password = passwordField.text.toString()
        if (email.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.sign_in_empty_field))
            return
        }
        hideSoftKeyboard()
        signInButton.isEnabled = false
        showMessage(getString(R.string.sign_in_signing_in))
        OurAsyncTask.execute(object : OurAsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg params: Void?): Boolean {
                return try {
                    OurAccountManager.getInstance().signIn(email, password)
                } catch (e: Exception) {
                    false
                }
            }

            override fun onPostExecute(result: Boolean) {
                signInButton.isEnabled = true
                if (result) {
                    // The set-up that the launcher checks is done: the next start goes straight in.
                    LogosServices.getInitializationManager(this@SignInActivity).setInitialized()
                    CommonLogosServices.getLibraryCatalog().startUpdatingLibrary()
                    // The licences and synced items are brought in as StartupActivity does for a user already signed in.
                    OurAsyncTask.execute(StartupTask(false))
                    startActivity(MainActivity.newIntent(this@SignInActivity))
                    finish()
                } else {
                    showMessage(getString(R.string.sign_in_failed))
                }
            }
        })
    }

    private fun showMessage(message: String) {
        messageText.text = message
        messageText.visibility = View.VISIBLE
    }

    companion object {
        const val EXTRA_REGISTER = "Register"
    }
}
