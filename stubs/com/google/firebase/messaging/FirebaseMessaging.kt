// Stand-in for Firebase Cloud Messaging (not served by any registry here). The token is made on the
// device; pushes queued for it on the stub server's push channel (GET {taltavan.server}push/{token})
// are fetched and handed to the app's messaging service, the one the manifest declares for
// com.google.firebase.MESSAGING_EVENT, on the main thread.
package com.google.firebase.messaging

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.URL
import java.util.UUID
import kotlin.concurrent.thread

class RemoteMessage(val data: Map<String, String>)

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    internal fun deliver(context: Context, message: RemoteMessage) {
        // Calls no onCreate and runs on the caller's (main) thread, whereas Android creates the
        // service itself and FCM calls onMessageReceived on a background thread.
        attachBaseContext(context)
        onMessageReceived(message)
    }
}

class FirebaseMessaging internal constructor(private val app: FirebaseApp) {
    private val pushToken = UUID.randomUUID().toString()
    private var listening = false

    /** The push token; from the first call on, pushes for it are fetched until another app starts. */
    val token: Task<String>
        get() {
            if (!listening) listen()
            // Completes at once, whereas FCM finishes this task only after its backend issues the
            // token.
            return Tasks.forResult(pushToken)
        }

    private fun listen() {
        listening = true
        val main = Handler(Looper.getMainLooper())
        val type = object : TypeToken<List<Map<String, String>>>() {}.type
        thread(isDaemon = true, name = "push-channel") {
            while (FirebaseApp.getInstance() === app) {
                try {
                    val server = System.getProperty("taltavan.server") ?: "http://localhost:8080/"
                    val pushes: List<Map<String, String>> = Gson().fromJson(URL("${server}push/$pushToken").readText(), type)
                    pushes.forEach { main.post { deliver(it) } }
                } catch (e: Exception) {
                    // the server is not up (yet): try again
                }
                Thread.sleep(200)
            }
        }
    }

    private fun deliver(data: Map<String, String>) {
        val context = app.applicationContext
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
        context.packageManager.queryIntentServices(intent, 0).forEach {
            val service = context.classLoader.loadClass(it.serviceInfo.name).newInstance() as FirebaseMessagingService
            service.deliver(context, RemoteMessage(data))
        }
    }

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseApp.getInstance().messaging
    }
}
