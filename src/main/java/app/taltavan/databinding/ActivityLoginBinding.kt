/*
 * Binds every view of the login layout at construction through find. Two included layouts are
 * wrapped in their own bindings, LayoutCountryCodeBinding and LayoutNewAppFooterBinding, so their
 * inner views are reached through those.
 */
package app.taltavan.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.taltavan.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** View binding for layout/activity_login.xml, written by hand as the Gradle plugin would generate it. */
class ActivityLoginBinding private constructor(private val rootView: ScrollView) : ViewBinding {
    /**
     * The !! turns a missing id into a NullPointerException during construction rather than at the
     * view's first use.
     */
    private fun <T : View> find(id: Int): T = rootView.findViewById(id)!!

    val appNameTv: TextView = find(R.id.app_name_tv)
    val loginParent: LinearLayout = find(R.id.login_parent)
    val inputParent: LinearLayout = find(R.id.input_parent)
    /**
     * The included layout's root must be a LinearLayout holding iv_flag and tv_code, because
     * LayoutCountryCodeBinding.bind casts it and looks both up.
     */
    val countryCodeView = LayoutCountryCodeBinding.bind(find(R.id.country_code_view))
    val phoneHint: TextInputLayout = find(R.id.phone_hint)
    val customerId: TextInputEditText = find(R.id.customer_id)
    val ccpPhone: TextView = find(R.id.ccp_phone)
    val userLoginButtons: LinearLayout = find(R.id.user_login_buttons)
    val loginBtn: FrameLayout = find(R.id.login_btn)
    val loginBtnLl: LinearLayout = find(R.id.login_btn_ll)
    val loginBtnImg: ImageView = find(R.id.login_btn_img)
    val loginBtnText: TextView = find(R.id.login_btn_text)
    val loginBtnWhatsapp: Button = find(R.id.login_btn_whatsapp)
    val lineView: LinearLayout = find(R.id.line_view)
    val line1: View = find(R.id.line1)
    val orTv: TextView = find(R.id.or_tv)
    val line2: View = find(R.id.line2)
    /**
     * Each of the fast and Google login buttons has its own ProgressBar next to it, so the screen
     * can show progress for one login without touching the other.
     */
    val fastLoginBtn: Button = find(R.id.fast_login_btn)
    val fastLoginProgress: ProgressBar = find(R.id.fast_login_progress)
    val googleLoginBtn: Button = find(R.id.google_login_btn)
    val googleLoginProgress: ProgressBar = find(R.id.google_login_progress)
    val trueCallerLoginBtn: Button = find(R.id.true_caller_login_btn)
    val vitokLoginParent: LinearLayout = find(R.id.vitok_login_parent)
    val streamerLoginBtn: Button = find(R.id.streamer_login_btn)
    val agentLoginBtn: Button = find(R.id.agent_login_btn)
    val createAgentBtn: Button = find(R.id.create_agent_btn)
    val termsCheckbox: CheckBox = find(R.id.terms_checkbox)
    val loginProgress: ProgressBar = find(R.id.login_progress)
    /**
     * The footer's root must itself be a TextView, because LayoutNewAppFooterBinding.bind casts
     * it.
     */
    val newAppFooterView = LayoutNewAppFooterBinding.bind(find(R.id.new_app_footer_view))

    override fun getRoot() = rootView

    companion object {
        /**
         * The layout's root must be a ScrollView or the cast throws; it is inflated detached, for
         * setContentView to attach.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false) as ScrollView)
    }
}
