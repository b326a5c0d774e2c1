/*
 * Gson shapes of the login requests and answers, plus the event carrying a pushed login code.
 * OtpModelV1's requestId and a LoginCodeReceivedEvent share the same requestId. LoginDeviceIdModel
 * sends a requestId together with a gcmCode.
 */
package app.taltavan.data.model

import android.content.Context
import app.taltavan.common.utils.sharedpref.SharedPref
import com.google.gson.Gson

/** Sent to the Google and Truecaller logins: the provider's payload (and its signature for Truecaller). */
data class LoginModel(
    var payload: String = "",
    var gcmId: String = "",
    var refererRequest: RefererRequest? = null,
    var algorithm: String? = null,
    var signature: String? = null
)

/**
 * refererRequest may be null when no attribution was saved.
 */
data class LoginDeviceIdModel(
    val deviceId: String,
    val gcmId: String,
    val gcmCode: String,
    val requestId: String,
    val refererRequest: RefererRequest?
)

/**
 * Gson fills this by field name. The test saves id as ACCOUNT_ID and authToken as AUTH_TOKEN, the
 * keys that Helper.signOut clears.
 */
data class LoginResponse(
    val id: Long,
    val authToken: String,
    val streamer: Boolean,
    val newUser: Boolean,
    val isEmpty: Boolean
)

/** The server's answer to a login-code request; the code itself comes by push. */
data class OtpModelV1(val requestId: String)

/** A login code delivered by push, published on the RxBus. */
data class LoginCodeReceivedEvent(val requestId: String, val gcmCode: String)

/** Where the install came from, sent along with each login. */
data class RefererRequest(val network: String?, val campaign: String?) {
    companion object {
        /** The attribution saved as JSON under ATTRIBUTION, or null when there is none or it cannot be read. */
        fun getAttributionModelFromJson(context: Context): RefererRequest? = try {
            // If ATTRIBUTION is absent, fromJson returns null; malformed JSON throws and is caught
            // here. Either way callers only ever see a model or null.
            Gson().fromJson(SharedPref.getString(context, "ATTRIBUTION"), RefererRequest::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
