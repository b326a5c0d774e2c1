/*
 * Robolectric tests of the checkout screen against a stub HTTP server from StubServerRule. Before
 * each test a device account logs in over HTTP and its id and token are saved. A test then opens
 * the screen with topUpId and packageName extras and returns from the payment app it launches. It
 * settles the outcome by posting a provider callback, letting the polls run out, pressing back, or
 * stopping the server. Results are read from the views, the activity result, the toasts and the
 * order status held by the server.
 */
package app.taltavan

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.ui.payment.PhonePayCheckoutActivity
import com.google.gson.JsonObject
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    /**
     * Tests reach the server through stub.server.url, and some stop it partway through to make
     * calls fail.
     */
    @get:Rule
    val stub = StubServerRule()

    /** What the stub server answers a POST with [json]: a login, or the payment provider's callback. */
    private fun post(path: String, json: String): JsonObject {
        val connection = URL(stub.server.url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(json.toByteArray()) }
        return Gson().fromJson(connection.inputStream.reader().readText(), JsonObject::class.java)
    }

    @Before
    fun loggedIn() {
        // Runs before every test, so each test starts with a freshly logged-in buyer whose token
        // the app's interceptor will send.
        val account = post("login/device", """{"deviceId":"buyer-device"}""")
        SharedPref.setString(app, "ACCOUNT_ID", account["id"].asString)
        SharedPref.setString(app, "AUTH_TOKEN", account["authToken"].asString)
    }

    /**
     * setup() drives the activity through create, start and resume, so work started in onCreate is
     * already under way on return.
     */
    private fun open(extras: Intent.() -> Unit) = Robolectric.buildActivity(
        PhonePayCheckoutActivity::class.java, Intent(app, PhonePayCheckoutActivity::class.java).apply(extras)
    ).setup().get()

    /** Opens checkout for a top-up and comes back from the payment app that it launched. */
    private fun payAndReturn(): PhonePayCheckoutActivity {
        val activity = open { putExtra("topUpId", 7L); putExtra("packageName", "com.phonepe.app") }
        // The payment app is launched only after the order call answers asynchronously, hence the
        // wait before reading the started intent.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val launched = shadowOf(activity).nextStartedActivityForResult
        // The screen must launch the payment app with request code 777 and the given package.
        // receiveResult with RESULT_OK then hands control back as the app's return would.
        assertEquals(777, launched.requestCode)
        assertEquals("com.phonepe.app", launched.intent.`package`)
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, null)
        return activity
    }

    /**
     * Posts the provider callback for the activity's current orderID with the given status.
     */
    private fun pay(activity: PhonePayCheckoutActivity, status: String) =
        post("payments/callback", """{"orderId":"${activity.orderID}","status":"$status"}""")

    /** The order's status as the server holds it. */
    private fun serverStatus(activity: PhonePayCheckoutActivity) =
        URL("${stub.server.url}orders/${activity.orderID}/status?userId=${activity.userId}").readText()

    /**
     * Back opens the confirmation dialog; idling the main looper lets the clicked button's work
     * run before any assertion.
     */
    private fun confirmBack(activity: PhonePayCheckoutActivity, button: Int) {
        activity.onBackPressed()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Without topUpId the screen stays open with no spinner and no payment app, and back then
     * needs a Yes to close it. With no extras at all it finishes at once.
     */
    @Test
    fun withoutTopUpNoOrderIsCreatedAndWithoutPackageTheScreenCloses() {
        val noTopUp = open { putExtra("packageName", "com.phonepe.app") }
        assertFalse(noTopUp.isFinishing)
        assertFalse(noTopUp.findViewById<View>(R.id.outer_progress)!!.isShown)
        assertNull(shadowOf(noTopUp).nextStartedActivityForResult)
        confirmBack(noTopUp, DialogInterface.BUTTON_POSITIVE)
        assertTrue(noTopUp.isFinishing)

        assertTrue(open { }.isFinishing)
    }

    @Test
    fun aPaidOrderShowsSuccessWithResultOkAndAFailedOneTheFailedStateThenBothClose() {
        // Each pass uses a fresh activity: the callback status decides which icon is shown and
        // whether the result is RESULT_OK or RESULT_CANCELED.
        for ((status, shown, result) in listOf(Triple("SUCCESS", R.id.success, Activity.RESULT_OK), Triple("FAILED", R.id.failed, Activity.RESULT_CANCELED))) {
            val activity = payAndReturn()
            pay(activity, status)
            // Status arrives by polling, so the wait checks every 500 ms until the screen closes.
            waitUntil(stepMs = 500) { activity.isFinishing }
            assertEquals(View.VISIBLE, activity.findViewById<View>(shown)!!.visibility)
            assertEquals(result, shadowOf(activity).resultCode)
        }
    }

    @Test
    fun atThe15thPollAPendingOrderIsSettledAsCancelledAndWithoutTheServerTheScreenClosesAndPollingStops() {
        val activity = payAndReturn()
        waitUntil(stepMs = 1000) { activity.isFinishing }
        // count is the number of status polls made. After 15 the screen settles the order, the
        // server then reports CANCELLED, and the failure message is shown.
        assertTrue(activity.count >= 15)
        assertTrue(serverStatus(activity).contains("CANCELLED"))
        assertEquals(app.getString(R.string.text_payment_failed), activity.findViewById<android.widget.TextView>(R.id.payment_status_message)!!.text)

        val unreachable = payAndReturn()
        // With the server stopped every poll fails, yet the screen must still close.
        stub.server.stop()
        waitUntil(stepMs = 1000) { unreachable.isFinishing }
        val polls = unreachable.count
        // Advancing 30 seconds of main-looper time would run any poll still scheduled, so an
        // unchanged count shows that polling has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
        assertEquals(polls, unreachable.count)
    }

    @Test
    fun backAsksFirstNoKeepsPollingYesSettlesAndCloses() {
        val activity = payAndReturn()
        // Answering No keeps the screen open, and a rising count shows that polling goes on.
        confirmBack(activity, DialogInterface.BUTTON_NEGATIVE)
        val polls = activity.count
        waitUntil(stepMs = 1000) { activity.count > polls }
        assertFalse(activity.isFinishing)
        // Yes closes at once, while the server settles the order afterwards, so its CANCELLED
        // status is awaited rather than checked right away.
        confirmBack(activity, DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
        waitUntil { serverStatus(activity).contains("CANCELLED") }
    }

    @Test
    fun errorsShowTheirToasts() {
        // An ACCOUNT_ID the server does not know makes the status poll fail. Its reason, Unknown
        // order, is appended to the generic error toast.
        SharedPref.setString(app, "ACCOUNT_ID", "1")
        payAndReturn()
        waitUntil { lastToast() != null }
        assertEquals(app.getString(R.string.toast_error_message) + ": Unknown order", lastToast())

        // An empty packageName leaves no payment app to take the request, so the screen shows the
        // payment-method toast and closes.
        val noPaymentApp = open { putExtra("topUpId", 7L); putExtra("packageName", "") }
        waitUntil { lastToast() == "Something went wrong try again or try different payment method." }
        assertTrue(noPaymentApp.isFinishing)

        // With the server down the order call cannot connect, and the expected toast is the
        // not-connected text that Helper.noNetworkToast shows for an IOException.
        stub.server.stop()
        open { putExtra("topUpId", 7L); putExtra("packageName", "com.phonepe.app") }
        waitUntil { lastToast() == app.getString(R.string.not_connected) }
    }
}
