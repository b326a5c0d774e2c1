/*
 * Binds the checkout layout's views once, at construction. Any id absent from the inflated
 * FrameLayout root fails at once with a NullPointerException.
 */
package app.taltavan.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.taltavan.R

/** View binding for layout/activity_checkout.xml, written by hand as the Gradle plugin would generate it. */
class ActivityCheckoutBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    val outerProgress: ProgressBar = rootView.findViewById(R.id.outer_progress)!!
    val paymentVerificationProgress: ProgressBar = rootView.findViewById(R.id.payment_verification_progress)!!
    val paymentStatusParent: LinearLayout = rootView.findViewById(R.id.payment_status_parent)!!
    /**
     * success and failed are the two result icons; CheckoutTest expects one of them visible after
     * a paid or a failed order.
     */
    val success: ImageView = rootView.findViewById(R.id.success)!!
    val failed: ImageView = rootView.findViewById(R.id.failed)!!
    val paymentStatusMessage: TextView = rootView.findViewById(R.id.payment_status_message)!!

    override fun getRoot() = rootView

    companion object {
        /**
         * Inflates with no parent, so the views appear only once the root is set as the content
         * view, for example by BaseActivity.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityCheckoutBinding(inflater.inflate(R.layout.activity_checkout, null, false) as FrameLayout)
    }
}
