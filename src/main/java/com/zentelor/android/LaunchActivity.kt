/*
 * Sends the launch intent on to MainTabActivity when the session is logged in, otherwise to
 * LoginActivity, and then closes itself. Action, data URI, extras and, for SEND intents, the MIME
 * type are carried over so that deep links and shares reach the chosen screen.
 */
package com.zentelor.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import accounts.persistence.AuthService
import org.koin.android.ext.android.inject

class LaunchActivity : Activity() {
    private val session by inject<AuthService>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        routeIntent(intent)
    }

    /**
     * A later intent delivered through onNewIntent takes this same path.
     */
    private fun routeIntent(intent: Intent) {
        val routed: Intent

        if (session.isLoggedIn()) {
            routed = Intent(intent.action, intent.data, this, MainTabActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            routed = Intent(intent.action, intent.data, this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // Only SEND intents get the incoming MIME type, so other actions keep whatever type the
        // new intent already has.
        if (Intent.ACTION_SEND == intent.action) {
            routed.type = intent.type
        }

        val extras = intent.extras

        extras?.let(routed::putExtras)

        startActivity(routed)
        // Finishing keeps this routing screen out of the back stack.
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent?.let(this::routeIntent)
    }

}
