/*
 * Reads and writes single keys of one private preferences file, opening it through the context on
 * every call.
 */
package app.taltavan.common.utils.sharedpref

import android.content.Context

/** The app's saved flags and login state, all in one SharedPreferences file. */
object SharedPref {
    private fun prefs(context: Context) =
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    /**
     * A missing key reads as default, which is false unless the caller passes another value.
     */
    fun getBoolean(context: Context, key: String, default: Boolean = false) =
        prefs(context).getBoolean(key, default)

    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    /**
     * apply() writes in the background; a null value removes the key, so a later getString returns
     * null.
     */
    fun setString(context: Context, key: String, value: String?) =
        prefs(context).edit().putString(key, value).apply()

    fun setBoolean(context: Context, key: String, value: Boolean) =
        prefs(context).edit().putBoolean(key, value).apply()
}
