/*
 * Tests Google sign-in on the login screen without Google Play services. A tap starts the sign-in
 * intent, and the test answers it with a prepared account or a cancelled status. A signed-in
 * account is also written to the library's store, and since each server answer signs it out again,
 * waitForGoogleSignOut shows that the app finished handling the answer. jwt builds the ID token
 * whose sub claim the stub server reads to find or make the account.
 */
package app.taltavan

import android.app.Activity
import android.content.Intent
import android.view.View
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.login.LoginActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.common.api.Status
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleLoginTest {
    @get:Rule
    val stub = StubServerRule()

    /** Taps the Google button, then answers the sign-in intent with [result] as Google Play services would. */
    private fun signIn(result: Intent): LoginActivity {
        flags("GOOGLE_LOGIN")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.binding.termsCheckbox.isChecked = true
        activity.binding.googleLoginBtn.performClick()
        // The button is disabled as soon as it is tapped, before any result arrives.
        assertEquals(false, activity.binding.googleLoginBtn.isEnabled)
        val signInIntent = shadowOf(activity).nextStartedActivity
        // Hands result to the activity as the answer to its sign-in intent.
        shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK, result)
        return activity
    }

    /** The library's store of the signed-in account (its obfuscated name in play-services-auth 20.7.0). */
    private val signInStore get() = zbn.zbc(app)

    /** Each answer from the server signs the Google account out again. */
    private fun waitForGoogleSignOut() = waitUntil { signInStore.zba() == null }

    /** The account Google Play services stores on sign-in and puts in the result. */
    private fun account(idToken: String): Intent {
        val account = GoogleSignInAccount.zaa("g-1", idToken, "user@example.com", "User", null, null, null, Long.MAX_VALUE / 1000, "g-1", emptySet())
        // Stored so that waitForGoogleSignOut has a signed-in account to see cleared.
        signInStore.zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account)
        return Intent().putExtra("googleSignInAccount", account)
    }

    /**
     * The stub reads only the second dot-separated part, so the first part and the signature are
     * never checked; for example, sub google-7 becomes the stub account key google:google-7.
     */
    private fun jwt(claims: String) = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".sig"

    @Test
    fun aSignedInAccountIsSavedAndOpensTheSplashScreen() {
        val activity = signIn(account(jwt("""{"sub":"google-7","email":"user@example.com"}""")))
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNotNull(SharedPref.getString(app, "AUTH_TOKEN"))
        assertEquals(app.getString(R.string.toast_login_success), lastToast())
        waitForGoogleSignOut()
    }

    @Test
    fun aCancelledSignInShowsNothingAndEnablesTheButtonAgain() {
        val activity = signIn(Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
        // Runs what the result queued on the main looper before checking that nothing was shown.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.binding.googleLoginBtn.isEnabled)
        assertEquals(View.GONE, activity.binding.googleLoginProgress.visibility)
        assertNull(lastToast())
    }

    @Test
    fun anEmptyTokenIsRefusedWithTheServersReason() {
        // An empty token splits into one dot-separated part, so reading part 1 fails in the stub,
        // which answers 400 "Unreadable Google ID token".
        val activity = signIn(account(""))
        waitUntil { lastToast() != null }
        assertEquals(app.getString(R.string.toast_error_message) + ": Unreadable Google ID token", lastToast())
        assertTrue(activity.binding.googleLoginBtn.isEnabled)
        // Nothing was saved from the refused answer.
        assertNull(SharedPref.getString(app, "AUTH_TOKEN"))
        waitForGoogleSignOut()
    }
}
