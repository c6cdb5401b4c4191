package com.valterel.kahunas

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valterel.kahunas.supportingFiles.KIOSceneDelegate

/** The launcher: opens login or the saved user's home, carrying a push's land_at extra on. */
class LaunchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The next screen is chosen by KIOSceneDelegate.shared; this activity sets no layout of
        // its own.
        KIOSceneDelegate.shared.setCurrentActivityFrom(this)
    }
}
