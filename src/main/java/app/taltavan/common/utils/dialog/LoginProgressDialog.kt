/*
 * Builds one AlertDialog per instance; showProgressFastLogin and dismiss both act on that same
 * dialog.
 */
package app.taltavan.common.utils.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.ProgressBar

/** The blocking spinner shown while a fast (device) login waits for its code. */
class LoginProgressDialog(context: Context) {
    /**
     * Not cancelable, so back or an outside tap cannot close it; only dismiss() does.
     */
    private val dialog = AlertDialog.Builder(context)
        .setMessage("Logging you in…")
        .setView(ProgressBar(context))
        .setCancelable(false)
        .create()

    fun showProgressFastLogin() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
