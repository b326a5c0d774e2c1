/*
 * Context extensions for a connectivity check and a short toast.
 */
package app.taltavan.common.utils.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

/**
 * activeNetworkInfo is deprecated but still answers; with no active network the result is false.
 */
@Suppress("DEPRECATION")
fun Context.isConnected(): Boolean =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
