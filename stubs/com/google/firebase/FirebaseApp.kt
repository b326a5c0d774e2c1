// Stand-in for the Firebase core SDK (not served by any registry here): holds the app context that
// the messaging stand-in needs. Only what this app calls.
package com.google.firebase

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging

class FirebaseApp private constructor(val applicationContext: Context) {
    internal val messaging by lazy { FirebaseMessaging(this) }

    companion object {
        @Volatile
        private var current: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context) = FirebaseApp(context.applicationContext).also { current = it }

        @JvmStatic
        fun getInstance() = current ?: throw IllegalStateException("FirebaseApp is not initialized")
    }
}
