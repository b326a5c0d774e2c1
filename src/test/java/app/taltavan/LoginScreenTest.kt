/*
 * Checks which login controls the screen shows for a given set of login flags, opening the screen
 * the way Android does from the launcher.
 */
package app.taltavan

import android.app.Activity
import android.view.View
import app.taltavan.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    /** Opens the manifest's launcher activity as Android does. */
    private fun launch(): LoginActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        // The cast also checks that the manifest's launcher is LoginActivity, since any other
        // class makes it throw.
        return Robolectric.buildActivity(launcher, intent).setup().get() as LoginActivity
    }

    @Test
    fun googleOnlyShowsJustTheGoogleButton() {
        // Only this flag is set, so every other login option is left off.
        flags("GOOGLE_LOGIN")
        val b = launch().binding
        assertEquals(View.VISIBLE, b.loginParent.visibility)
        assertEquals(View.VISIBLE, b.googleLoginBtn.visibility)
        listOf(b.inputParent, b.userLoginButtons, b.fastLoginBtn, b.trueCallerLoginBtn, b.vitokLoginParent)
            .forEach { assertEquals(View.GONE, it.visibility) }
    }

    @Test
    fun otpWhatsAppAndDeviceShowTheNumberBothOtpButtonsAndFastLogin() {
        flags("OTP_LOGIN", "WHATS_APP_OTP", "DEVICE_LOGIN")
        val b = launch().binding
        listOf(b.inputParent, b.countryCodeView.root, b.loginBtn, b.loginBtnWhatsapp, b.fastLoginBtn, b.lineView)
            .forEach { assertEquals(View.VISIBLE, it.visibility) }
        listOf(b.googleLoginBtn, b.trueCallerLoginBtn, b.ccpPhone).forEach { assertEquals(View.GONE, it.visibility) }
        // With OTP login the number field's hint is the plain phone-number text.
        assertEquals(app.getString(R.string.phone_number), b.phoneHint.hint)
    }
}
