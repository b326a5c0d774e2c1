/*
 * Builds the ApiService from an OkHttp client that adds the saved AUTH_TOKEN header to every
 * request, and a Retrofit instance with Gson conversion and main-thread callbacks.
 */
package app.taltavan.service

import android.content.Context
import androidx.core.content.ContextCompat
import app.taltavan.common.utils.sharedpref.SharedPref
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    /** The one setting for the backend's address: the system property taltavan.server, else this machine. */
    fun serverUrl(): String = System.getProperty("taltavan.server") ?: "http://localhost:8080/"

    /**
     * Every call carries the saved AUTH_TOKEN, by which the server knows the account. Answers come
     * on the main thread, as the screens expect.
     */
    fun getLoginService(context: Context): ApiService {
        val appContext = context.applicationContext
        // The token is read per request rather than once here, so a login or sign-out affects the
        // next call without rebuilding the service.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val token = SharedPref.getString(appContext, "AUTH_TOKEN").orEmpty()
            // With no saved token the Authorization header is sent empty rather than left out.
            chain.proceed(chain.request().newBuilder().header("Authorization", token).build())
        }.build()
        return Retrofit.Builder().baseUrl(serverUrl()).client(client)
            .callbackExecutor(ContextCompat.getMainExecutor(appContext))
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(ApiService::class.java)
    }
}
