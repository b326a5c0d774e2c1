/*
 * Shows a Yes/No AlertDialog and reports the pressed button through Listener.
 */
package app.taltavan.common.utils.helper_functions

import android.app.Activity
import android.app.AlertDialog

object DialogHelper {
    interface Listener {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    /**
     * With cancelable true, back or an outside tap closes the dialog without calling either
     * listener method.
     */
    fun showReasonDialog(activity: Activity, title: String, message: String, cancelable: Boolean, listener: Listener) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton("Yes") { _, _ -> listener.onPositiveClick() }
            .setNegativeButton("No") { _, _ -> listener.onNegativeClick() }
            .show()
    }
}
