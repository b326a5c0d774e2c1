/*
 * Bottom sheet with one button per OTP channel; the picked channel is passed to onPick and the
 * sheet closes.
 */
package app.taltavan.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import app.taltavan.common.utils.Constants
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Asks where the OTP should go: SMS, or WhatsApp when that is enabled. */
class OtpConfirmationSheet(
    private val whatsAppEnabled: Boolean,
    private val onPick: (Constants.SMS_TYPE) -> Unit
) : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // SMS is always offered, and WHATSAPP only when whatsAppEnabled is true, so with it
            // false a single button remains.
            Constants.SMS_TYPE.values().filter { it != Constants.SMS_TYPE.WHATSAPP || whatsAppEnabled }.forEach { type ->
                addView(Button(context).apply {
                    // Any type other than SMS gets the WhatsApp label, so a new enum value would
                    // show that label too.
                    text = if (type == Constants.SMS_TYPE.SMS) "OTP by SMS" else "OTP on WhatsApp"
                    setOnClickListener {
                        // onPick runs before dismiss, so the caller sees the choice while the
                        // sheet is still attached.
                        onPick(type)
                        dismiss()
                    }
                })
            }
        }
}
