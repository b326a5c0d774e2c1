/*
 * Runs a PhonePe checkout for a top-up. It creates an order on the server, opens the PhonePe app
 * for that order and, once control comes back, polls the server until the payment settles. Control
 * moves from onCreate to getOrderResponse, then startActivityForResult and onActivityResult, then
 * the verifyPayment loop. That loop calls verifyOrderResponse, which hands off to
 * orderFailedResponse on its fifteenth poll. Shared state is orderID (set at order creation and
 * read by polling and back press), the poll counter count, and job. job holds the one tracked
 * coroutine, either the polling loop or a delayed finish, and stopUpdate clears it before anything
 * replaces it.
 */
package app.taltavan.ui.payment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import app.taltavan.R
import app.taltavan.common.utils.Helper
import app.taltavan.common.utils.extensions.toast
import app.taltavan.common.utils.helper_functions.AnalyticsHelper
import app.taltavan.common.utils.helper_functions.DialogHelper
import app.taltavan.data.model.ErrorHandler
import app.taltavan.data.model.OrderSuccess
import app.taltavan.data.model.SuccessModel
import app.taltavan.databinding.ActivityCheckoutBinding
import app.taltavan.service.ApiService
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder
import com.phonepe.intent.sdk.api.PhonePe
import com.phonepe.intent.sdk.api.PhonePeInitException
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Hilt injects apiService and userId before onCreate runs, so both lateinit fields are ready for
 * any network call made here.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class PhonePayCheckoutActivity : Hilt_PhonePayCheckoutActivity() {
    /**
     * Holds the view binding and stays null until onCreate inflates the layout.
     */
    private var _binding: ActivityCheckoutBinding? = null

    @Inject
    lateinit var apiService: ApiService

    
    /**
     * Counts status polls. Nothing resets it, so the fifteen-poll limit in verifyOrderResponse
     * counts from the moment this activity was created.
     */
    var count = 0

    /**
     * Refers to at most one tracked coroutine at a time, which is either the polling loop or a
     * pending delayed finish.
     */
    var job: Job? = null

    @Inject
    lateinit var userId:String

    /**
     * Stays empty until order creation succeeds. onBackPressed uses the empty value to tell that
     * no order exists yet.
     */
    var orderID = ""
    var token = "TOKEN"
    /**
     * MainScope runs on the main dispatcher, so coroutines launched here can update views and call
     * finish directly.
     */
    val scope = MainScope()
    /**
     * The request code passed to startActivityForResult, matched again in onActivityResult to pick
     * out the PhonePe result.
     */
    private val B2B_PG_REQUEST_CODE = 777

    /**
     * Throws if read before onCreate has set _binding.
     */
    private val binding get() = _binding!!
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityCheckoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AnalyticsHelper.sendScreenOpenEvent(this)

        // -1 is the sentinel for a missing extra. With no top-up id, no order is created and the
        // screen stays open showing nothing.
        val topUpId = intent.getLongExtra("topUpId", -1)
        // Without a target package name there is no app to launch, so the activity closes at once
        // and onCreate returns early.
        val packageName = intent.getStringExtra("packageName") ?: run {
            finish()
            return
        }
        if (topUpId != -1L) {
            getOrderResponse(topUpId,packageName)
        }
    }
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code and extras are only logged. Whether the payment succeeded is decided by
        // asking the server, whatever PhonePe returned.
        if (requestCode == B2B_PG_REQUEST_CODE) {
            val bundle: Bundle? = data?.extras
            if (bundle != null) {
                for (key in bundle.keySet()) {
                    Timber.e("IntentData $key: ${bundle[key]}")
                }
            }

            showVerifyingLoader(true)
            verifyPayment(orderID)
        }
    }

    private fun showFailedInfo() {
        showVerifyingLoader(false)
        binding.paymentStatusParent.isVisible = true
        binding.failed.visibility = View.VISIBLE
        binding.success.visibility = View.INVISIBLE
        binding.paymentStatusMessage.text = this.getString(R.string.text_payment_failed)
        stopUpdate()
        // Replaces any polling job, so the screen shows the failure for 2000 ms and then closes.
        // The result is never set here, so the caller gets Android's default RESULT_CANCELED.
        job = scope.launch {
            delay(2000)
            finish()
        }
    }

    private fun showSuccessInfo() {
        showVerifyingLoader(false)
        binding.paymentStatusParent.isVisible = true
        binding.failed.visibility = View.INVISIBLE
        binding.success.visibility = View.VISIBLE
        binding.paymentStatusMessage.text = this.getString(R.string.text_payment_success)
        stopUpdate()
        // RESULT_OK is set only on this path, which tells the launching screen that the top-up
        // went through.
        setResult(RESULT_OK)
        job = scope.launch {
            delay(2000)
            finish()
        }
    }

    /**
     * stopUpdate runs first so a second call cannot leave two polling loops running.
     */
    private fun verifyPayment(orderID: String) {
        stopUpdate()
        // Each iteration only enqueues a request and does not wait for its reply before the next
        // one. The loop ends only when a result handler or onDestroy calls stopUpdate. For
        // example, poll 1 runs at once and poll 15 runs about 42 seconds later.
        job = scope.launch {
            while (true){
                Timber.e("count $count")
                verifyOrderResponse(orderID)
                delay(3000)
            }
        }
    }

    /**
     * Every code path that starts a new coroutine calls this first, so only the newest job can be
     * cancelled later.
     */
    private fun stopUpdate() {
        job?.cancel()
        job = null
    }


    /**
     * The outer progress indicator stays visible only while the order-creation request is in
     * flight.
     */
    private fun getOrderResponse(topUpId:Long,packageName:String) {
        setProgress(true)
        val call = apiService.createOrder(topUpId,packageName)
        call.enqueue(object : Callback<OrderSuccess> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<OrderSuccess>, response: Response<OrderSuccess>) {
                setProgress(false)
                try {
                    Timber.e("response %s", response.raw())
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            // The order id is stored before PhonePe is launched, because
                            // onActivityResult and onBackPressed both depend on it.
                            orderID = response.body()?.orderId ?: ""
                            try {
                                // Missing server fields fall back to empty strings instead of
                                // stopping the build.
                                val request = B2BPGRequestBuilder()
                                    .setData(response.body()?.base64Body ?:"")
                                    .setChecksum(response.body()?.checksum ?:"")
                                    .callbackUrl(response.body()?.callbackUrl ?:"")
                                    .setUrl(response.body()?.apiEndPoint ?:"")
                                    .build()
                                // Builds an intent aimed at the app named by packageName. If the
                                // SDK returns null, nothing is launched, the spinner is already
                                // hidden and the user stays on this screen.
                                val intent = PhonePe.getImplicitIntent(
                                    this@PhonePayCheckoutActivity,
                                    request,
                                    packageName
                                )
                                intent?.let {
                                    startActivityForResult(intent, B2B_PG_REQUEST_CODE)
                                }
                            } catch (e: PhonePeInitException) {
                                this@PhonePayCheckoutActivity.toast("Something went wrong try again or try different payment method.")
                                Timber.e(e)
                                finish()
                            }
                        }
                    } else {
                        // An error body that cannot be parsed is only printed. The user then sees
                        // no message and the screen stays open.
                        try {
                            val errorResponse = ErrorHandler.parseError(response)
                            Toast.makeText(
                                this@PhonePayCheckoutActivity,
                                getString(R.string.toast_error_message) + ": " + errorResponse.reason,
                                Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (s: Exception) {
                    Toast.makeText(this@PhonePayCheckoutActivity, "Error", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            override fun onFailure(call: Call<OrderSuccess>, t: Throwable) {
                setProgress(false)
                Timber.e("onFailure: " + t.cause)
                Helper.noNetworkToast(this@PhonePayCheckoutActivity, t)
            }
        })
    }

    /**
     * isFailed selects which set of statuses to act on. The only call in this class uses the
     * default of false.
     */
    private fun verifyOrderResponse(orderID: String,isFailed:Boolean = false) {
        // On the 15th poll, ask the server for the final order state instead
        if((++this.count) == 15){
            // For example, when count goes from 14 to 15, the normal status check is skipped and
            // the final-state request is sent instead.
            orderFailedResponse(orderID)
            return
        }

        val call = apiService.verifyPaymentStatus(orderID, userId)
        call.enqueue(object : Callback<SuccessModel> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<SuccessModel>, response: Response<SuccessModel>) {
                try {
                    Timber.e("response %s", response.raw())
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            response.body()?.let {
                                it.paymentStatus?.let { status ->
                                    Timber.e("payment success $status")
                                    // With isFailed set, a CANCELLED, FAILED or PENDING status
                                    // asks the server for the final order state.
                                    if (isFailed) {
                                        when (status) {
                                            "CANCELLED", "FAILED","PENDING" -> {
                                                orderFailedResponse(orderID)
                                            }
                                        }
                                    } else {
                                        // Any status not listed, such as PENDING, matches neither
                                        // branch. The loop then simply polls again three seconds
                                        // later.
                                        when (status) {
                                            "REFUND_INITIATED", "CANCELLED","REFUND_SUCCESSFUL","REFUND_FAILED","USER_DROPPED", "FAILED" -> {
                                                showFailedInfo()
                                            }

                                            "SUCCESS" -> {
                                                AnalyticsHelper.sendSuccessEvent(this@PhonePayCheckoutActivity)
                                                showSuccessInfo()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        try {
                            val errorResponse = ErrorHandler.parseError(response)
                            Toast.makeText(
                                this@PhonePayCheckoutActivity,
                                getString(R.string.toast_error_message) + ": " + errorResponse.reason,
                                Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (s: Exception) {
                    Toast.makeText(this@PhonePayCheckoutActivity, "Error", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            // A network failure does not stop the loop, so the next tick retries.
            override fun onFailure(call: Call<SuccessModel>, t: Throwable) {
                Timber.e("onFailure: " + t.cause)
                Helper.noNetworkToast(this@PhonePayCheckoutActivity, t)
            }
        })
    }


    /**
     * Asks the server for the order's final state and acts on the message text. PAYMENT_SUCCESSFUL
     * goes to the success screen, PAYMENT_CANCELLED goes to the failure screen, and anything else
     * closes the screen after 2000 ms with no status shown.
     */
    private fun orderFailedResponse(orderID: String) {
        val call = apiService.orderFailedResponse(orderID)
        call.enqueue(object : Callback<SuccessModel> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<SuccessModel>, response: Response<SuccessModel>) {
                try {
                    Timber.e("response %s", response.raw())
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            val message = response.body()?.message
                            Timber.e("status message $message")
                            if ("PAYMENT_SUCCESSFUL" == message){
                                showSuccessInfo()
                            }else if ("PAYMENT_CANCELLED" == message){
                                showFailedInfo()
                            }else{
                                stopUpdate()
                                job = scope.launch {
                                    delay(2000)
                                    finish()
                                }
                            }
                        }
                    } else {
                        try {
                            // The delayed finish is scheduled before the error is parsed, so the
                            // activity still closes if parsing throws.
                            stopUpdate()
                            job = scope.launch {
                                delay(2000)
                                finish()
                            }
                            val errorResponse = ErrorHandler.parseError(response)
                            Toast.makeText(
                                this@PhonePayCheckoutActivity,
                                getString(R.string.toast_error_message) + ": " + errorResponse.reason,
                                Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (s: Exception) {
                    Toast.makeText(this@PhonePayCheckoutActivity, "Error", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            override fun onFailure(call: Call<SuccessModel>, t: Throwable) {
                Timber.e("onFailure: " + t.cause)
                Helper.noNetworkToast(this@PhonePayCheckoutActivity, t)
               // A network failure also stops polling and closes the screen after two seconds.
               stopUpdate()
               job = scope.launch {
                    delay(2000)
                    finish()
                }
            }
        })
    }


    /**
     * This indicator covers the wait for payment verification, while outerProgress covers order
     * creation.
     */
    private fun showVerifyingLoader(isVisible: Boolean) {
        binding.paymentVerificationProgress.isVisible = isVisible
    }

    fun setProgress(isVisible: Boolean) {
        binding.outerProgress.isVisible = isVisible
    }

    /**
     * Cancelling the job here stops both the polling loop and any pending delayed finish.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopUpdate()
    }

    /**
     * Back press shows a confirmation dialog in place of the default back action.
     */
    override fun onBackPressed() {
        DialogHelper.showReasonDialog(this, getString(R.string.warning), getString(R.string.goback_messag), false,
            object : DialogHelper.Listener {
                override fun onPositiveClick() {
                    // With no order yet there is nothing to report, so the screen just closes.
                    if (orderID.isEmpty()){
                        stopUpdate()
                        finish()
                    }else{
                        // The final-state request is sent but finish runs straight away, without
                        // waiting for its reply.
                        orderFailedResponse(orderID)
                        finish()
                    }
                }

                // Choosing the negative option keeps the checkout open and leaves any polling
                // running.
                override fun onNegativeClick() {

                }
            })
    }
}
