/*
 * Logs events through FirebaseAnalytics and sets the user identity in TikTok's SDK. Every call
 * fetches the analytics instance from the given context.
 */
package app.taltavan.common.utils.helper_functions

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.tiktok.TikTokBusinessSdk

/** Hands the app's events to the analytics SDK. */
object AnalyticsHelper {
    /**
     * Each event carries exactly one boolean parameter, conversion.
     */
    fun sendEvent(name: String, context: Context, isConversion: Boolean) =
        FirebaseAnalytics.getInstance(context)
            .logEvent(name, Bundle().apply { putBoolean("conversion", isConversion) })

    /**
     * The screen name comes from the context's class simple name, so pass the activity itself, not
     * the application context.
     */
    fun sendScreenOpenEvent(context: Context) = FirebaseAnalytics.getInstance(context)
        .logEvent("screen_open", Bundle().apply { putString("screen", context.javaClass.simpleName) })

    fun sendSuccessEvent(context: Context) =
        FirebaseAnalytics.getInstance(context).logEvent("payment_success", null)
}

object TiktokAnalyticsHelper {
    fun setTikTokIdentity(externalId: String, phoneNumber: String?) =
        TikTokBusinessSdk.identify(externalId, phoneNumber)
}
