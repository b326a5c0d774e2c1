/*
 * Wraps an already inflated footer whose root is itself a TextView, so there are no child views to
 * look up.
 */
package app.taltavan.databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** View binding for layout/layout_new_app_footer.xml, written by hand as the Gradle plugin would generate it. */
class LayoutNewAppFooterBinding(private val rootView: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * A view of any other class makes the cast throw.
         */
        fun bind(view: View) = LayoutNewAppFooterBinding(view as TextView)
    }
}
