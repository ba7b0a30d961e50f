/*
 * Firebase messaging service that logs incoming notifications and registers the instance-ID token
 * and ID with ThreadsAPI. onNewToken registers only while the session is logged in, while
 * fetchToken itself does not check the session. refreshToken deletes the instance ID and, when
 * called on the main looper, first hops to a background thread.
 */
package com.zentelor.android

import analytics.Analytics2
import android.os.AsyncTask
import android.os.Looper
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import accounts.persistence.AuthService
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.inject
import app.resources.AccountService

class PushNotificationsMessageService : FirebaseMessagingService(), AccountService {

    private val pushApi by inject<ThreadsAPI>()
    private val session by inject<AuthService>()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Only the notification part of the message is logged; the data payload is not read.
        val notification = remoteMessage.notification
        Analytics2.log(TAG, "Received Message Notification: " + notification?.toString())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // The token argument is not sent. fetchToken reads the token and the ID together from
        // FirebaseInstanceId.
        if (session.isLoggedIn()) {
            fetchToken()
        }
    }

    override fun refreshToken() {
        // the instance id is reset off the main thread
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // The AsyncTask executor calls refreshToken again, and on that thread the looper check
            // fails, so deleteInstanceId runs there.
            AsyncTask.execute { refreshTokenOnMain(this@PushNotificationsMessageService) }
        } else {
            FirebaseInstanceId.getInstance().deleteInstanceId()
        }
    }

    override fun fetchToken() {
        // The success listener runs on the thread pool, and no failure listener is added, so a
        // failed lookup registers nothing.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR) { task ->
            registerWithToken(this, task)
        }
    }

    companion object {

        private const val TAG = "PushMessageService"

        private fun registerWithToken(service: PushNotificationsMessageService, task: InstanceIdResult) {
            val token = task.token
            val id = task.id

            // Both strings are passed as they stand, and the result is handled by
            // StandardResponseCallback.
            service.pushApi.addPushToken(token, id, "1", "2").enqueue(StandardResponseCallback())
        }

        private fun refreshTokenOnMain(service: PushNotificationsMessageService) {
            service.refreshToken()
        }

    }
}
