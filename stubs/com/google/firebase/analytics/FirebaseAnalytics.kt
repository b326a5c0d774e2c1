// Stand-in for the Firebase Analytics SDK, an ad/analytics service (not served by any registry
// here): it only keeps the events logged by the current app, in order.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor(private val context: Context) {
    val events = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        // Only appends to this list, whereas the real SDK sends events to Analytics.
        events += name to params
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics {
            val current = instance
            if (current != null && current.context === context.applicationContext) return current
            return FirebaseAnalytics(context.applicationContext).also { instance = it }
        }
    }
}
