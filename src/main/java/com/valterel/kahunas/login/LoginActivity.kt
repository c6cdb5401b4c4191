/*
 * Shows the sign-in layout and then hands this activity to LoginProvider, which is built after
 * setContentView so the views it looks up exist.
 */
package com.valterel.kahunas.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valterel.kahunas.R

/** The sign-in screen; LoginProvider does the work. */
class LoginActivity : AppCompatActivity() {
    var provider: LoginProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        provider = LoginProvider(this)
    }
}
