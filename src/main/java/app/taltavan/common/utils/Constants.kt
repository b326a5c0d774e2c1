/*
 * Holds app-wide constants; SMS_TYPE lists the OTP channels that OtpConfirmationSheet offers.
 */
package app.taltavan.common.utils

object Constants {
    /** The channel an OTP is sent on; its name goes to PhoneVerificationActivity as "medium". */
    enum class SMS_TYPE { SMS, WHATSAPP }
}
