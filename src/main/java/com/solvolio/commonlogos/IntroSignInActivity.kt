package com.solvolio.commonlogos

import android.content.Intent
import android.os.Bundle
import android.widget.Button

/**
 * The product's introduction shown before sign-in; its button goes on to [SignInActivity].
 */
class IntroSignInActivity : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_sign_in)
        findViewById<Button>(R.id.intro_sign_in_button).setOnClickListener {
            startActivity(Intent(this, SignInActivity::class.java))
            finish()
        }
    }
}
