package app.taltavan

import android.content.Intent
import app.taltavan.ui.payment.PhonePayCheckoutActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    @get:Rule
    val stub = StubServerRule()

    private fun open(extras: Intent.() -> Unit) = Robolectric.buildActivity(
        PhonePayCheckoutActivity::class.java, Intent(app, PhonePayCheckoutActivity::class.java).apply(extras)
    ).setup().get()

    @Test
    fun withoutTopUpNoOrderIsCreatedAndWithoutPackageTheScreenCloses() {
        val noTopUp = open { putExtra("packageName", "com.phonepe.app") }
        assertFalse(noTopUp.isFinishing)
        assertFalse(noTopUp.findViewById<android.view.View>(R.id.outer_progress)!!.isShown)
        assertNull(shadowOf(noTopUp).nextStartedActivityForResult)

        assertTrue(open { }.isFinishing)
    }
}
