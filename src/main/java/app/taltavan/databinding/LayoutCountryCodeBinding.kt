/*
 * Binding for the country-code row, built from an already inflated view rather than by inflating
 * its own layout.
 */
package app.taltavan.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.taltavan.R

/** View binding for layout/layout_country_code.xml, written by hand as the Gradle plugin would generate it. */
class LayoutCountryCodeBinding(private val rootView: LinearLayout, val ivFlag: ImageView, val tvCode: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * Throws if the view is not a LinearLayout or lacks either iv_flag or tv_code.
         */
        fun bind(view: View) = LayoutCountryCodeBinding(
            view as LinearLayout, view.findViewById(R.id.iv_flag)!!, view.findViewById(R.id.tv_code)!!
        )
    }
}
