package com.valterel.kahunas.client

import android.os.Bundle
import com.valterel.kahunas.BaseActivity
import com.valterel.kahunas.R

/** The client's activity: its screens live in the nav host, starting at the client home. */
class ClientActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client)
        checkScreenCache()
        // Only the push carried by the launching intent is handled here.
        handlePushNotification(intent)
    }
}
