/*
 * Gson shapes of the order calls: createOrder answers with OrderSuccess, and both the status call
 * and the final call answer with SuccessModel.
 */
package app.taltavan.data.model

/** A created order and the signed request that the payment app is handed. */
data class OrderSuccess(
    val orderId: String?,
    val base64Body: String?,
    val checksum: String?,
    val callbackUrl: String?,
    val apiEndPoint: String?
)

data class SuccessModel(val paymentStatus: String?, val message: String?)
