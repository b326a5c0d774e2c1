/*
 * Retrofit description of the backend calls: logins by Truecaller, Google and device id, a request
 * for a pushed login code, and the order lifecycle of create, poll and settle. Each method returns
 * an unstarted Call that the caller enqueues or executes.
 */
package app.taltavan.service

import app.taltavan.data.model.LoginDeviceIdModel
import app.taltavan.data.model.LoginModel
import app.taltavan.data.model.LoginResponse
import app.taltavan.data.model.OrderSuccess
import app.taltavan.data.model.OtpModelV1
import app.taltavan.data.model.SuccessModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * Paths are relative and are joined to the base URL from RetrofitInstance.serverUrl, which
     * ends in a slash.
     */
    @POST("login/truecaller")
    fun validateWithTrueCaller(@Body loginModel: LoginModel): Call<LoginResponse>

    @POST("login/google")
    fun validateWithGoogle(@Body loginModel: LoginModel): Call<LoginResponse>

    @POST("login/device")
    fun validateWithDeviceId(@Body loginDeviceIdModel: LoginDeviceIdModel): Call<LoginResponse>

    @POST("login/device/v1")
    fun validateWithDeviceIdv1(@Body loginDeviceIdModel: LoginDeviceIdModel): Call<LoginResponse>

    /** Asks for a login code to be pushed to the device holding this push token. */
    @POST("login/code")
    fun sendGcmCode(@Query("token") token: String): Call<OtpModelV1>

    /**
     * topUpId and packageName come from the checkout screen's intent extras of the same names.
     */
    @POST("orders")
    fun createOrder(@Query("topUpId") topUpId: Long, @Query("packageName") packageName: String): Call<OrderSuccess>

    /**
     * Polled while a payment is pending. userId goes as a query parameter, and the test reads the
     * reply to see SUCCESS, FAILED or CANCELLED.
     */
    @GET("orders/{orderId}/status")
    fun verifyPaymentStatus(@Path("orderId") orderId: String, @Query("userId") userId: String): Call<SuccessModel>

    /** The order's final state, settling an unpaid order as cancelled. */
    @POST("orders/{orderId}/final")
    fun orderFailedResponse(@Path("orderId") orderId: String): Call<SuccessModel>
}
