/*
 * Turns a failed Retrofit response's error body into ErrorResponse; a missing or empty body gives
 * reason null.
 */
package app.taltavan.data.model

import com.google.gson.Gson
import retrofit2.Response

data class ErrorResponse(val reason: String?)

object ErrorHandler {
    /** The `reason` of a failed response's JSON error body. */
    fun parseError(response: Response<*>): ErrorResponse =
        Gson().fromJson(response.errorBody()?.string(), ErrorResponse::class.java) ?: ErrorResponse(null)
}
