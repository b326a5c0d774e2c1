/*
 * Stateless helpers that screens share: device id, keyboard hiding, error toasts, phone number
 * checks and sign-out. Sign-out clears the login keys stored through SharedPref and starts a fresh
 * task.
 */
package app.taltavan.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import app.taltavan.R
import app.taltavan.common.utils.extensions.toast
import app.taltavan.common.utils.sharedpref.SharedPref
import java.io.IOException

object Helper {
    /**
     * Gives an empty string when the secure setting is missing, so callers never get null.
     */
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun hideSoftKeyboard(activity: Activity) {
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * An IOException means the network failed; any other throwable, such as a parse error, shows
     * the generic message.
     */
    fun noNetworkToast(context: Context, throwable: Throwable) = context.toast(
        context.getString(if (throwable is IOException) R.string.not_connected else R.string.error_unknown)
    )

    /** Digits only, 4 to 17 of them: the widest range any country allows. */
    fun isValidPhoneNumber(number: String) = number.length in 4..17 && number.all { it.isDigit() }

    /** Forgets the saved login and opens [screen] as the only screen of a new task. */
    fun signOut(context: Context, screen: Class<*>) {
        // Writing null removes each key, so a later getString for it returns null.
        listOf("ACCOUNT_ID", "AUTH_TOKEN", "USER_ROLE", "LOGIN_RESPONSE").forEach {
            SharedPref.setString(context, it, null)
        }
        SharedPref.setBoolean(context, "USER_DETAILS_AVAILABLE", false)
        context.startActivity(
            Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
