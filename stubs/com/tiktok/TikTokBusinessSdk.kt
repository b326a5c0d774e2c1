// Stand-in for the TikTok business (ads) SDK (not served by any registry here): it only keeps the
// identity last set.
package com.tiktok

object TikTokBusinessSdk {
    @JvmStatic
    var externalId: String? = null
        private set

    @JvmStatic
    fun identify(externalId: String, phoneNumber: String?) {
        this.externalId = externalId
    }
}
