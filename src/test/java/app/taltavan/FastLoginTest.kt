package app.taltavan

import android.provider.Settings
import android.view.View
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.LoginResponse
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.login.LoginActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.tiktok.TikTokBusinessSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FastLoginTest {
    @get:Rule
    val stub = StubServerRule()

    @Before
    fun deviceLoginOn() {
        flags("DEVICE_LOGIN")
        // The stub keeps one account per device id, so with this fixed id a second fast login in
        // the same test gets the same account back, now with newUser false.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    /**
     * setup() runs the activity through create, start and resume, so its binding is ready to use.
     */
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** Taps fast login and waits for the pushed code to log in and open the splash screen. */
    private fun fastLogin(): LoginActivity {
        val activity = open()
        activity.binding.termsCheckbox.isChecked = true
        activity.binding.fastLoginBtn.performClick()
        // The code arrives only after the push thread has polled it, every 200 ms, and posted it
        // to the main looper, which waitUntil keeps running.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // peekNextStartedActivity leaves the intent queued and nextStartedActivity takes it off,
        // so this check reads the screen that this login opened.
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        return activity
    }

    /**
     * Parses the stored JSON again on each call, so after a second login it shows the newest
     * answer.
     */
    private fun saved() = Gson().fromJson(SharedPref.getString(app, "LOGIN_RESPONSE"), LoginResponse::class.java)

    @Test
    fun pushedCodeLogsInSavesTheAccountAndANewUserIsReportedOnce() {
        // Seeded so the checks below can show that a successful login empties both keys.
        SharedPref.setString(app, "ADJUST_ADID", "adid-1")
        SharedPref.setString(app, "ADJUST_ADVERTISEMENT_ID", "gaid-1")
        fastLogin()
        val first = saved()
        assertTrue(first.newUser)
        assertEquals(first.id.toString(), SharedPref.getString(app, "ACCOUNT_ID"))
        assertEquals(first.authToken, SharedPref.getString(app, "AUTH_TOKEN"))
        assertEquals("USER", SharedPref.getString(app, "USER_ROLE"))
        // The default passed is true, so this passes only if the app stored false.
        assertFalse(SharedPref.getBoolean(app, "USER_DETAILS_AVAILABLE", true))
        assertEquals(app.getString(R.string.toast_login_success), lastToast())
        assertEquals("", SharedPref.getString(app, "ADJUST_ADID"))
        assertEquals("", SharedPref.getString(app, "ADJUST_ADVERTISEMENT_ID"))
        assertEquals(first.id.toString(), TikTokBusinessSdk.externalId)

        fastLogin()
        assertEquals(first.id, saved().id)
        assertFalse(saved().newUser)
        assertEquals(1, FirebaseAnalytics.getInstance(app).events.count { it.first == "new_user" })
    }

    @Test
    fun aReusedOrWrongCodeIsRefusedWithTheServersReason() {
        val used = fastLogin()
        val again = open()
        // Replays the spent request id and code. The stub marked that request used on the first
        // login, so it answers 400 with the reason, which the toast shows after a prefix; hence
        // endsWith.
        again.initiateLoginWithDeviceIdv1("device-1", used.requestId, used.gcmCode)
        waitUntil { lastToast()?.endsWith("Invalid or expired login code") == true }
        // Cleared so the next wait can't be satisfied by the toast already shown.
        ShadowToast.reset()
        // The stub's codes run from 100000 to 999999, so 000000 never matches.
        again.initiateLoginWithDeviceIdv1("device-1", used.requestId, "000000")
        waitUntil { lastToast()?.endsWith("Invalid or expired login code") == true }
        assertFalse(again.isFinishing)
    }

    @Test
    fun aRefusedCodeRequestShowsTheReasonAndClosesTheScreen() {
        val activity = open()
        // With an empty push token the stub refuses the code request with 400 and "Push token
        // missing", which the toast shows after the error prefix.
        SharedPref.setString(app, "FCM_TOKEN", "")
        activity.binding.termsCheckbox.isChecked = true
        activity.binding.fastLoginBtn.performClick()
        waitUntil { activity.isFinishing }
        assertEquals(app.getString(R.string.toast_error_message) + ": Push token missing", lastToast())
    }

    @Test
    fun afterNetworkFailuresTheDialogClosesAndTheNextTapTriesAgain() {
        // The injected ApiService is made for the first screen: it keeps the closed port set here.
        System.setProperty("taltavan.server", "http://localhost:${java.net.ServerSocket(0).use { it.localPort }}/")
        val activity = open()
        activity.binding.termsCheckbox.isChecked = true
        val notConnected = app.getString(R.string.not_connected)
        // Each pass taps once; the step names only label the assertion messages.
        for (step in listOf("code request fails", "device login fails", "device login is tried again")) {
            ShadowToast.reset()
            activity.binding.fastLoginBtn.performClick()
            // A stepMs of 1000 moves the main looper's clock 1 s each turn, so delayed posts come
            // due while the connection to the closed port fails.
            waitUntil(stepMs = 1000) { lastToast() == notConnected }
            // After each failure the dialog must be closed and the progress hidden before the next
            // tap.
            assertFalse(step, ShadowAlertDialog.getLatestDialog().isShowing)
            assertEquals(step, View.GONE, activity.binding.fastLoginProgress.visibility)
            // The push loop reads this property on every turn, but per the note above the screen's
            // ApiService keeps the closed port, so the later steps still expect not_connected.
            System.setProperty("taltavan.server", stub.server.url)
        }
    }
}
