/*
 * Tests number login: the country and its length limits, OTP by SMS and WhatsApp, the checks made
 * before a code is sent, and the streamer and agent options. Before each test, two countries are
 * written to the app's Room database and App.countryList is emptied, so open() can wait for the
 * screen to load them afresh. tap types a number, sets the terms box, clicks, and returns the
 * screen it started, and nextTap lets time pass between taps. Private fields and Glide's request
 * are read by reflection to check the limits and the flag URL.
 */
package app.taltavan

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.text.InputFilter
import android.widget.ListView
import android.widget.LinearLayout
import androidx.room.Room
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.db.LocalDB
import app.taltavan.ui.bottomsheet.CountrySelectionBottomSheet
import app.taltavan.ui.bottomsheet.OtpConfirmationSheet
import app.taltavan.ui.login.AgentRegistrationActivity
import app.taltavan.ui.login.LoginActivity
import app.taltavan.ui.login.PhoneVerificationActivity
import com.bumptech.glide.R as GlideR
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest {
    @get:Rule
    val stub = StubServerRule()

    @Before
    fun countries() {
        // countryList outlives a single test, so it is emptied to make open()'s wait mean a fresh
        // load.
        App.countryList.clear()
        // Opens the database under the app's own name, so the screen reads these rows.
        val db = Room.databaseBuilder(app, LocalDB::class.java, LocalDB.NAME).build()
        listOf(arrayOf("IN", "India", "+91", "https://flags.example/in.png", 12, 8), arrayOf("GB", "United Kingdom", "+44", "https://flags.example/gb.png", 12, 3))
            .forEach {
                // Each array is bound to the six placeholders in order.
                db.openHelper.writableDatabase.execSQL(
                    "INSERT INTO country (code2Digit, name, dialingCode, flagUrl, maxMobileNumberLength, minMobileNumberLength) VALUES (?, ?, ?, ?, ?, ?)", it
                )
            }
        db.close()
    }

    @After
    fun notVitok() {
        // isVitok is static, so a test that sets it would otherwise leak it into the next.
        LoginActivity.isVitok = false
    }

    private fun open(): ActivityController<LoginActivity> {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // Then idles the main looper so that work posted after the load has run.
        waitUntil { App.countryList.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /**
     * Reads a private Int field by name and throws if no such field exists.
     */
    private fun LoginActivity.int(name: String) = LoginActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.getInt(this)

    /**
     * Glide keeps its request in the view's tag, and the request's model field is what was asked
     * to load, so the flag URL is checked without loading an image. Gives null when no request is
     * tagged.
     */
    private fun LoginActivity.flagModel(): Any? = binding.countryCodeView.ivFlag.getTag(GlideR.id.glide_custom_view_target_tag)
        ?.let { request -> request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request) }

    /**
     * single() throws unless the field has exactly one filter, and the cast needs that filter to
     * be a LengthFilter.
     */
    private fun LoginActivity.lengthLimit() = (binding.customerId.filters.single() as InputFilter.LengthFilter).max

    /** Taps [button] with [number] typed and the terms ticked, and returns the screen opened after the 300 ms wait. */
    private fun LoginActivity.tap(button: android.view.View, number: String, terms: Boolean = true): Intent? {
        binding.termsCheckbox.isChecked = terms
        binding.customerId.setText(number)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        // nextStartedActivity takes the intent off the queue, so each tap sees only what it
        // opened, or null when nothing started.
        return shadowOf(this).nextStartedActivity
    }

    /**
     * The order is fixed: mobile, loginAs, medium, countryCode.
     */
    private fun Intent.extras() = listOf("mobile", "loginAs", "medium", "countryCode").map { getStringExtra(it) }

    @Test
    fun theCountryFromIpSetsCodeFlagAndLengthLimits() {
        // Lower case here while the table holds GB, so the match is expected to ignore case.
        SharedPref.setString(app, "IP_DETAILS", """{"countryCode":"gb"}""")
        val gb = open()
        assertEquals("+44", gb.get().binding.countryCodeView.tvCode.text.toString())
        assertEquals("https://flags.example/gb.png", gb.get().flagModel())
        // Expects 12 and 4, not the 12 and 3 stored for GB, so the minimum does not come straight
        // from the row.
        assertEquals(12 to 4, gb.get().int("maxMobileNumberLength") to gb.get().int("minMobileNumberLength"))
        // Destroyed before the next screen opens, so only one screen is live.
        gb.destroy()

        SharedPref.setString(app, "IP_DETAILS", """{"countryCode":"IN"}""")
        val india = open().get()
        assertEquals("+91", india.binding.countryCodeView.tvCode.text.toString())
        // India is expected at 10 and 10, though its row holds 12 and 8.
        assertEquals(10 to 10, india.int("maxMobileNumberLength") to india.int("minMobileNumberLength"))
    }

    @Test
    fun pickingACountrySetsTheCodeAndTheLengthFilter() {
        val activity = open().get()
        activity.binding.countryCodeView.root.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("CountrySelectionBottomSheet") as CountrySelectionBottomSheet
        val list = sheet.requireView() as ListView
        assertEquals(2, list.adapter.count)
        // The row is found by its place in countryList, which the test takes to be the sheet's
        // order.
        val gb = App.countryList.indexOfFirst { it.code2Digit == "GB" }
        // performItemClick needs the row's view, which is built here through the adapter.
        list.performItemClick(list.adapter.getView(gb, null, list), gb, gb.toLong())
        assertEquals("+44", activity.binding.countryCodeView.tvCode.text.toString())
        assertEquals(12, activity.lengthLimit())
        assertEquals("https://flags.example/gb.png", activity.flagModel())
    }

    @Test
    fun otpBySmsAndWhatsAppOpenPhoneVerificationOnlyPastTheChecks() {
        flags("OTP_LOGIN", "WHATS_APP_OTP")
        val activity = open().get()
        val b = activity.binding
        val sms = activity.tap(b.loginBtn, "9876543210")!!
        assertEquals(PhoneVerificationActivity::class.java.name, sms.component!!.className)
        // With no IP country set, the expected country code is India's 91.
        assertEquals(listOf("9876543210", "USER", "SMS", "91"), sms.extras())
        assertEquals(listOf("9876543210", "USER", "WHATSAPP", "91"), activity.tap(b.loginBtnWhatsapp, "9876543210")!!.extras())
        assertEquals("Otp sent on whatsApp.", lastToast())

        nextTap()
        // With the terms unticked, no screen opens and a toast asks for them.
        assertNull(activity.tap(b.loginBtn, "9876543210", terms = false))
        assertEquals("Please accept terms and conditions.", lastToast())
        nextTap()
        assertNull(activity.tap(b.loginBtnWhatsapp, ""))
        assertEquals(app.getString(R.string.toast_number_required), lastToast())
        nextTap()
        // A null active network makes the connectivity check report no connection.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertNull(activity.tap(b.loginBtn, "9876543210"))
        assertEquals(app.getString(R.string.not_connected), lastToast())
    }

    @Test
    fun nonLiveNumbersAreCheckedAndTheVerifiedResultStartsFastLogin() {
        flags("IS_LIVE")
        val activity = open().get()
        val b = activity.binding
        assertEquals(10, activity.lengthLimit())
        // Each case must open nothing and show its toast, and nextTap follows each one so the next
        // tap counts.
        for ((number, toast) in listOf("" to R.string.toast_number_required, "98a6" to R.string.toast_invalid_number)) {
            assertNull(activity.tap(b.loginBtn, number))
            assertEquals(app.getString(toast), lastToast())
            nextTap()
        }
        // Removes the 10-character filter so an 11-digit number can be typed, which must then be
        // refused.
        b.customerId.filters = arrayOf()
        assertNull(activity.tap(b.loginBtn, "98765432101"))
        assertEquals(app.getString(R.string.toast_invalid_number), lastToast())
        nextTap()

        val verification = activity.tap(b.loginBtn, "9876543210")!!
        assertEquals(listOf("9876543210", "USER", "SMS", "91"), verification.extras())
        // Delivers a result to the verification screen with no data, and the test then only waits
        // until requestId is non-empty.
        shadowOf(activity).receiveResult(verification, 22012024, null)
        waitUntil { activity.requestId.isNotEmpty() }
    }

    @Test
    fun streamerAndAgentPickTheirMediumAndAgentCreationOpensRegistration() {
        LoginActivity.isVitok = true
        flags("WHATS_APP_OTP")
        val activity = open().get()
        val b = activity.binding
        assertEquals(android.view.View.VISIBLE, b.vitokLoginParent.visibility)
        for ((button, type) in listOf(b.streamerLoginBtn to "STREAMER", b.agentLoginBtn to "AGENT")) {
            // Streamer and agent taps start no screen themselves; they open OtpConfirmationSheet
            // instead.
            assertNull(activity.tap(button, "9876543210"))
            val sheet = activity.supportFragmentManager.findFragmentByTag("OtpConfirmationSheet") as OtpConfirmationSheet
            val choices = sheet.requireView() as LinearLayout
            // The sheet offers two choices, and the second one gives WhatsApp, as the extras below
            // expect.
            assertEquals(2, choices.childCount)
            choices.getChildAt(1).performClick()
            assertEquals(listOf("9876543210", type, "WHATSAPP", "91"), shadowOf(activity).nextStartedActivity.extras())
            // Runs what the choice queued before the next pass.
            shadowOf(Looper.getMainLooper()).idle()
        }
        val agent = activity.tap(b.createAgentBtn, "9876543210")!!
        assertEquals(AgentRegistrationActivity::class.java.name, agent.component!!.className)
        // The agent screen gets the number and code under number and countryCode, not under
        // mobile.
        assertEquals("9876543210" to "91", agent.getStringExtra("number") to agent.getStringExtra("countryCode"))
    }

    /** Lets OnDelayClickListener take the next tap. */
    private fun nextTap() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
}
