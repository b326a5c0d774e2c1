// Stand-in for the PhonePe payment SDK, a billing service (not served by any registry here). It
// builds the payment request and the Intent for the payment app; it never pays: an order is paid
// only when the payment callback reaches the server. Only what this app calls.
package com.phonepe.intent.sdk.api

import android.content.Context
import android.content.Intent

class PhonePeInitException(message: String) : Exception(message)

class B2BPGRequest internal constructor(val data: String, val checksum: String, val url: String, val callbackUrl: String)

class B2BPGRequestBuilder {
    private var data = ""
    private var checksum = ""
    private var url = ""
    private var callbackUrl = ""

    fun setData(data: String) = apply { this.data = data }

    fun setChecksum(checksum: String) = apply { this.checksum = checksum }

    fun setUrl(url: String) = apply { this.url = url }

    fun callbackUrl(callbackUrl: String) = apply { this.callbackUrl = callbackUrl }

    fun build() = B2BPGRequest(data, checksum, url, callbackUrl)
}

object PhonePe {
    /** The Intent that opens [packageName]'s payment screen with [request]; no payment app, or a request without data, checksum or url, is refused. */
    @JvmStatic
    fun getImplicitIntent(context: Context, request: B2BPGRequest, packageName: String): Intent? {
        if (packageName.isEmpty() || request.data.isEmpty() || request.checksum.isEmpty() || request.url.isEmpty())
            throw PhonePeInitException("No payment app, or an incomplete payment request")
        return Intent("com.phonepe.intent.action.PAY").setPackage(packageName)
            .putExtra("data", request.data).putExtra("checksum", request.checksum)
            .putExtra("url", request.url).putExtra("callbackUrl", request.callbackUrl)
    }
}
