/*
 * Bridges Firebase Cloud Messaging to the app. onMessageReceived turns a data push carrying
 * requestId and code into a LoginCodeReceivedEvent on the shared RxBus. The companion keeps the
 * device's push token in SharedPref under FCM_TOKEN, so getToken returns an empty string until
 * fetchFCMToken has succeeded once.
 */
package app.taltavan.service

import android.content.Context
import app.taltavan.common.utils.RxBus
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.LoginCodeReceivedEvent
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import timber.log.Timber

/** Receives the app's pushes; a login code (requestId + code) goes on the RxBus for the login screen. */
class FirebaseNotificationService : FirebaseMessagingService() {
    /**
     * The service is not itself a Hilt injection target, so it fetches the singleton bus from the
     * application graph through this entry point.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Bus {
        fun rxBus(): RxBus
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val requestId = remoteMessage.data["requestId"]
        val code = remoteMessage.data["code"]
        // A push that lacks either field, or has an empty one, is dropped, so only complete codes
        // reach subscribers.
        if (requestId.isNullOrEmpty() || code.isNullOrEmpty()) return
        EntryPointAccessors.fromApplication(applicationContext, Bus::class.java).rxBus()
            .send(LoginCodeReceivedEvent(requestId, code))
    }

    companion object {
        private const val TOKEN_KEY = "FCM_TOKEN"

        fun getToken(context: Context) = SharedPref.getString(context, TOKEN_KEY).orEmpty()

        fun fetchFCMToken(context: Context) {
            // Runs asynchronously: the listener fires later, and a failed fetch is only logged,
            // leaving any earlier saved token in place.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) SharedPref.setString(context, TOKEN_KEY, task.result)
                else Timber.e(task.exception)
            }
        }
    }
}
