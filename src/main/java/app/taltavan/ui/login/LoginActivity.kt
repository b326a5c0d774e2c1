package app.taltavan.ui.login

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.taltavan.App
import app.taltavan.R
import app.taltavan.common.utils.Constants
import app.taltavan.common.utils.Helper
import app.taltavan.common.utils.OnDelayClickListener
import app.taltavan.common.utils.RxBus
import app.taltavan.common.utils.dialog.LoginProgressDialog
import app.taltavan.common.utils.extensions.isConnected
import app.taltavan.common.utils.extensions.toast
import app.taltavan.common.utils.helper_functions.AnalyticsHelper
import app.taltavan.common.utils.helper_functions.TiktokAnalyticsHelper
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.data.model.CountryModel
import app.taltavan.data.model.ErrorHandler
import app.taltavan.data.model.IPModel
import app.taltavan.data.model.LoginCodeReceivedEvent
import app.taltavan.data.model.LoginDeviceIdModel
import app.taltavan.data.model.LoginModel
import app.taltavan.data.model.LoginResponse
import app.taltavan.data.model.OtpModelV1
import app.taltavan.data.model.RefererRequest
import app.taltavan.databinding.ActivityLoginBinding
import app.taltavan.db.LocalDB
import app.taltavan.service.ApiService
import app.taltavan.service.FirebaseNotificationService
import app.taltavan.service.RetrofitInstance
import app.taltavan.ui.SplashActivity
import app.taltavan.ui.bottomsheet.CountrySelectionBottomSheet
import app.taltavan.ui.bottomsheet.OtpConfirmationSheet
import app.taltavan.ui.home.HomeActivity
import app.taltavan.ui.home.StreamerHomeActivity
import app.taltavan.ui.onboarding.OnboardActivity
import app.taltavan.ui.user.UserRegistrationActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * The activity receives its view binding through the generated Hilt base class, which calls
 * inflateLayout. It implements the country bottom sheet's listener, so a country chosen there
 * comes back through onBottomSheetDismissed.
 */
@AndroidEntryPoint(BaseActivity::class)
class LoginActivity : Hilt_LoginActivity<ActivityLoginBinding>(), CountrySelectionBottomSheet.BottomSheetDialogListener {
    /**
     * Built in loginInfo with an ID-token request. It launches the Google sign-in intent and is
     * signed out again after every server reply. It stays null until loginInfo has run.
     */
    var gsc: GoogleSignInClient? = null
    /**
     * Holds the SharedPref "IS_LIVE" flag, read first in onCreate. When true, the screen reduces
     * to the phone input: the country picker, fast and Truecaller buttons are hidden, input is
     * capped at 10 characters, and both login buttons go through startNonLiveFlow.
     */
    var isNotLive = false
    private var loginProgressDialog: LoginProgressDialog? = null
    /**
     * The id returned by sendGcmCode. It is cleared at the start of each sendGcmCode call, and a
     * LoginCodeReceivedEvent is used only when its requestId equals this value.
     */
    var requestId = ""
    /**
     * The code taken from a matching LoginCodeReceivedEvent. When both this and requestId are
     * non-empty, initiateFastLogin resends them instead of asking for a new code.
     */
    var gcmCode = ""
    /**
     * Receives requestId once sendGcmCode succeeds. An event that arrived while requestId was
     * still empty can then be matched later.
     */
    private val requestIdLiveData = MutableLiveData<String>()
    /**
     * True only when the SharedPref flag is set and isVitok holds. It shows the country picker,
     * lets the input length follow the chosen country, and switches the hint text.
     */
    private var internationalStreamerEnabled = false

    /**
     * Used only by loginCodeObservers to receive LoginCodeReceivedEvent objects.
     */
    @Inject
    lateinit var rxBus: RxBus
    /**
     * The single RxBus subscription. It is replaced in loginCodeObservers and disposed in
     * onDestroy.
     */
    private var disposable: Disposable? = null

    /**
     * Used only by setCountryCodeFromIP to load the country table when the in-memory list is
     * empty.
     */
    @Inject
    lateinit var localDB: LocalDB

    /**
     * Carries the Truecaller, Google and device-id validation calls. sendGcmCode uses the separate
     * RetrofitInstance login service.
     */
    @Inject
    lateinit var apiService: ApiService
    /**
     * Together with isNotLive, this gates Truecaller setup and the Truecaller button's visibility.
     * fetchLoginMethods also counts it when deciding whether to hide the divider line.
     */
    private var isTrueCallerLogin = false
    private var isOTPLogin = false
    /**
     * When set, fetchLoginMethods shows ccpPhone and showHint uses the generic phone-number hint.
     */
    private var firebaseOtp = false
    /**
     * Country defaults used until setCountryCodeFromIP or the bottom sheet choose a country. The
     * dialing code is sent with its "+" removed, so "+91" becomes "91".
     */
    private var selectedCountryCode = "+91"
    /**
     * Digit bounds for the selected country, kept in 4..17 by setPhoneNumberLength. When max
     * equals min, the phone-number hint result is cut to that many trailing digits.
     */
    private var maxMobileNumberLength: Int = 17
    private var minMobileNumberLength: Int = 4
    private var selectedCountryCode2Digit = "IN"

    private var isGoogleLogin = false
    private var isDeviceLogin = false
    private var isWhatsAppLogin = false

    /**
     * The libphonenumber singleton, fetched on first use by the hint handler or
     * validatePhoneNumber.
     */
    private val phoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }



    /**
     * Request with default options, passed to getPhoneNumberHintIntent each time a hint is asked
     * for.
     */
    val request: GetPhoneNumberHintIntentRequest =
        GetPhoneNumberHintIntentRequest.builder().build()

    // Member variable that is initialized with a callback which is called after the hint request
    // is launched
    private val phoneNumberHintIntentResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result?.resultCode == RESULT_OK && result?.data != null) {
                // Runs only for RESULT_OK with data. Any parse or retrieval error is logged and
                // leaves the input unchanged.
                try {
                    val phoneNumberFromIntent =
                        Identity.getSignInClient(this).getPhoneNumberFromIntent(result?.data)
                    // For fixed-length countries the hint is trimmed instead of parsed. For India
                    // (10/10), "+911234567890" keeps its last 10 digits, "1234567890".
                    if (maxMobileNumberLength == minMobileNumberLength) {
                        val filteredPhoneNumber =
                            phoneNumberFromIntent.takeLast(minMobileNumberLength)
                        Timber.d("PHONE_NUMBER: filteredPhoneNumber: $filteredPhoneNumber")
                        binding.customerId.setText(filteredPhoneNumber)
                    } else {
                        // For variable-length countries the hint must be a valid number for the
                        // selected region. Only its national number, without the country code, is
                        // put in the input; otherwise the user is asked to type it.
                        if (validatePhoneNumber(phoneNumberFromIntent, selectedCountryCode2Digit)) {
                            val nationalNumber = phoneNumberUtil.parse(
                                phoneNumberFromIntent, selectedCountryCode2Digit
                            ).nationalNumber
                            binding.customerId.setText(nationalNumber.toString())
                        } else {
                            this.toast("Autofill not working, Please enter your number manually.")
                        }
                    }
                } catch (e: Exception) {
                    Timber.d("Phone Number Hint failed to launch:: ${e.message}")
                }
            }
        }

    /**
     * getResult throws ApiException when sign-in failed. On success the account is read back with
     * getLastSignedInAccount, and its ID token (empty string if absent) and the FCM token are sent
     * to initiateLoginWithGoogleFlow.
     */
    private var gsoLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                task?.getResult(ApiException::class.java)
                val account = GoogleSignIn.getLastSignedInAccount(this)
                val refererRequest =  RefererRequest.getAttributionModelFromJson(this@LoginActivity)
                if (account != null) {
                    Timber.e("account idToken received: ${account.idToken != null}")
                    Timber.e("account ${account.email}")
                    Timber.e("account ${account.id}")
                    val loginModel = LoginModel().apply {
                        payload = account.idToken ?: ""
                        gcmId = FirebaseNotificationService.getToken(this@LoginActivity)
                        this.refererRequest = refererRequest
                    }
                    initiateLoginWithGoogleFlow(loginModel)
                }
            } catch (e: ApiException) {
                // Undoes what the Google button click set (disabled button, visible progress) so
                // the user can try again.
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = View.GONE
                Timber.e(e)
                // A cancelled sign-in returns without a toast. Every other code shows its status
                // string.
                if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) return@registerForActivityResult
                Toast.makeText(
                    applicationContext,
                    CommonStatusCodes.getStatusCodeString(e.statusCode), Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                // Any other error restores the button the same way, but shows no message.
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = View.GONE
            }
        }


    /**
     * Used only when goToLoginScreenForUser is called with isUsingLauncher false, which is the
     * non-live path. Only a result code equal to this exact value starts fast login; every other
     * result is ignored.
     */
    private var loginOtpLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == 22012024) {
            initiateFastLogin()
        }
    }



    /**
     * Order matters here. isNotLive must be read before the setup calls, because each of them
     * branches on it. setCountryCodeFromIP runs in a coroutine, so its country may arrive after
     * the rest. manageLoginFlow runs after fetchLoginMethods and loginFlow and overrides some of
     * their visibility choices. The FCM token is fetched early so later getToken calls can find
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isNotLive = SharedPref.getBoolean(this@LoginActivity, "IS_LIVE")
        handleAgencyCreationButton()
        setCountryCodeFromIP()
        onClicks()
        manageCheckBoxColorTnC()
        fetchLoginMethods()
        FirebaseNotificationService.fetchFCMToken(this@LoginActivity)
        showNewAppUI()
        loginInfo()
        loginFlow()
        manageLoginFlow()
        loginCodeObservers()
    }


    /**
     * The agent-creation button appears only when the SharedPref flag is true and the app is a
     * Vitok build.
     */
    private fun handleAgencyCreationButton() {
        binding.createAgentBtn.isVisible = SharedPref.getBoolean(
            this,
            "ALLOW_AGENCY_CREATION",
            false
        ) && isVitok
    }

    /**
     * Asks Play services for a phone-number hint intent and hands it to
     * phoneNumberHintIntentResultLauncher. Failure to get or launch the intent is only logged, so
     * the user types the number.
     */
    private fun requestPhoneNumberHint() {
        // Get the client instance and call the retrieval method with the request object
        val signInClient = Identity.getSignInClient(this@LoginActivity)

        val result = signInClient.getPhoneNumberHintIntent(request)

        result.addOnSuccessListener { intentResult ->
            try {
                // Launch the intent and handle the result using the ActivityResultLauncher below
                phoneNumberHintIntentResultLauncher.launch(
                    IntentSenderRequest.Builder(intentResult).build()
                )
            } catch (e: Exception) {
                Timber.d("Launching the PendingIntent failed")
            }
        }.addOnFailureListener {
            Timber.d("Phone Number Hint failed : ${it.message}")
        }
    }

    /**
     * Parses the number against the upper-cased region and returns libphonenumber's validity
     * check. Any parse error returns false instead of throwing.
     */
    private fun validatePhoneNumber(
        phoneNumberString: String,
        countryCode2Digit: String
    ): Boolean {
        return try {
            val phoneNumber =
                phoneNumberUtil.parse(phoneNumberString, countryCode2Digit.uppercase())
            phoneNumberUtil.isValidNumber(phoneNumber)
        } catch (e: Exception) {
            Timber.e(e, "NumberParseException occurred while validating phone number: $phoneNumberString")
            false
        }
    }

    /**
     * Runs on the lifecycle scope. It fills the shared App.countryList from Room if needed, then
     * looks up the country whose 2-letter code matches the cached IP details (ignoring case) and
     * applies its dialing code, flag and length bounds. If nothing matches, the "+91"/IN defaults
     * stay.
     */
    private fun setCountryCodeFromIP() {
        this@LoginActivity.lifecycleScope.launch {
            try {
                // The list is reloaded only when empty. onDestroy clears it, so each new login
                // screen reloads it.
                if (App.countryList.isEmpty()) {
                    val countryList = localDB.countryDao().allCountry()
                    if (countryList.isNotEmpty()) {
                        App.countryList.clear()
                        App.countryList.addAll(countryList)
                    }
                }

                val ipDetails =
                    SharedPref.getString(this@LoginActivity, "IP_DETAILS")

                // With no cached IP details, Gson returns null for a null string and the lookup
                // below is skipped. Malformed JSON throws and is logged by the catch.
                val ipModel = Gson().fromJson(ipDetails, IPModel::class.java)

                ipModel?.let { model ->
                    val country =
                        App.countryList.firstOrNull {
                            it.code2Digit.equals(
                                other = model.countryCode, ignoreCase = true
                            )
                        }
                    country?.let {
                        binding.countryCodeView.apply {
                            tvCode.text = it.dialingCode
                            selectedCountryCode = it.dialingCode
                            selectedCountryCode2Digit = it.code2Digit
                            setPhoneNumberLength(
                                it.maxMobileNumberLength, it.minMobileNumberLength
                            )
                            // Both listener methods return false, so Glide still shows the loaded
                            // flag, or its own failure handling, in ivFlag.
                            Glide.with(this@LoginActivity).load(it.flagUrl)
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        isFirstResource: Boolean
                                    ): Boolean = false

                                    override fun onResourceReady(
                                        resource: Drawable?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        dataSource: DataSource?,
                                        isFirstResource: Boolean
                                    ): Boolean = false
                                })
                                .into(ivFlag)
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Hides the country picker for non-live or Vitok builds. fetchLoginMethods runs later and
     * shows it again for Vitok when international streamers are enabled.
     */
    private fun onClicks() {
        binding.countryCodeView.root.visibility =
            if (isNotLive || isVitok) GONE else VISIBLE
        binding.countryCodeView.root.setOnClickListener {
            openCountrySelectionBottomSheet()
        }

    }

    private fun openCountrySelectionBottomSheet() {
        try {
            val bottomSheetFragment = CountrySelectionBottomSheet.newInstance()
            bottomSheetFragment.setListener(this)
            bottomSheetFragment.show(
                supportFragmentManager, "CountrySelectionBottomSheet"
            )
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    /**
     * The terms checkbox is tinted primary dark on the classic layout and white on the new-UI or
     * background-image layouts.
     */
    private fun manageCheckBoxColorTnC() {
        val color =
            if (!isNewUIApp && !loginBgImageUsed) ContextCompat.getColor(
                this@LoginActivity, R.color.colorPrimaryDark
            ) else ContextCompat.getColor(
                this@LoginActivity, R.color.white
            )
        binding.termsCheckbox.buttonTintList = ColorStateList.valueOf(color)
    }

    /**
     * Subscribes on the main thread and reacts only to LoginCodeReceivedEvent. With requestId
     * known, the event is matched right away. With requestId still empty, the match waits on
     * requestIdLiveData until sendGcmCode posts the id. Either way, a match with a non-empty code
     * stores it, starts the device login and closes the progress dialog.
     */
    private fun loginCodeObservers() {

        // Read once at subscription time and reused for every event.
        val deviceId = Helper.getDeviceId(this@LoginActivity)
        // Drops any earlier subscription so one event cannot start two logins.
        disposable?.dispose()
        disposable = rxBus.toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { event ->
                    if (event is LoginCodeReceivedEvent) {
                        if (requestId.isNotEmpty()) {
                            Timber.e("requestId %s", requestId)
                            if (requestId == event.requestId) {
                                if (event.gcmCode.isNotEmpty()) {
                                    gcmCode = event.gcmCode
                                    initiateLoginWithDeviceIdv1(deviceId, requestId, event.gcmCode)
                                    loginProgressDialog?.dismiss()
                                }
                            }
                        } else {
                            Timber.e("requestId empty")
                            // Each event that lands here adds another lifecycle-bound observer.
                            // LiveData delivers its latest value at once if one is set, so an id
                            // already posted is matched immediately.
                            requestIdLiveData.observe(this@LoginActivity) { requestId ->
                                this.requestId = requestId ?: ""
                                if (this.requestId.isNotEmpty() && requestId == event.requestId) {
                                    if (event.gcmCode.isNotEmpty()) {
                                        gcmCode = event.gcmCode
                                        initiateLoginWithDeviceIdv1(
                                            deviceId, requestId, event.gcmCode
                                        )
                                        loginProgressDialog?.dismiss()
                                    }
                                }
                            }
                        }
                    }
                },
                Consumer {
                }
            )
    }

    //region Handling Different login types logic
    private fun fetchLoginMethods() {
        // Applies the input length cap from the current flags before the login flags are read.
        setPhoneNumberLengthFilter()
        firebaseOtp = SharedPref.getBoolean(this, "FIREBASE_OTP")
        isWhatsAppLogin = SharedPref.getBoolean(this, "WHATS_APP_OTP")
        internationalStreamerEnabled =
            SharedPref.getBoolean(this, "INTERNATIONAL_STREAMERS_ENABLED") && isVitok

        // Vitok builds stop here. Only the country picker and hint are set, and manageLoginFlow
        // shows the Vitok buttons later.
        if (isVitok) {
            binding.countryCodeView.root.visibility =
                if (internationalStreamerEnabled) VISIBLE else GONE
            showHint()
            return
        }
        // Non-live mode stops before the Google, device and OTP flags are read, so those keep
        // their previous values (false on first run).
        if (isNotLive) {
            binding.countryCodeView.root.visibility = GONE
            binding.inputParent.visibility = VISIBLE
            binding.fastLoginBtn.visibility = GONE
            binding.trueCallerLoginBtn.visibility = GONE
            binding.lineView.visibility = GONE
            return
        }

        isGoogleLogin = SharedPref.getBoolean(this, "GOOGLE_LOGIN") && !isVitok
        isDeviceLogin = SharedPref.getBoolean(this, "DEVICE_LOGIN") && !isVitok
        isOTPLogin = SharedPref.getBoolean(this, "OTP_LOGIN") && !isVitok

        // ccpPhone is shown only for Firebase OTP in a live, non-Vitok build.
        binding.ccpPhone.visibility =
            if (firebaseOtp && !isVitok && !isNotLive) VISIBLE else GONE

        showHint()

        //Input Parent visibility
        if (isOTPLogin || isWhatsAppLogin) {
            // Both methods show both buttons. A single method shows its own button and hides the
            // other. Without OTP or WhatsApp, the phone input and divider are hidden altogether.
            if (isOTPLogin && isWhatsAppLogin) {
                binding.loginBtn.visibility = VISIBLE
                binding.loginBtnWhatsapp.visibility = VISIBLE

            } else if (isOTPLogin) {
                binding.userLoginButtons.visibility = VISIBLE
                binding.loginBtn.visibility = VISIBLE
                binding.loginBtnWhatsapp.visibility = GONE
            } else if (isWhatsAppLogin) {
                binding.userLoginButtons.visibility = VISIBLE
                binding.loginBtn.visibility = GONE
                binding.loginBtnWhatsapp.visibility = VISIBLE
            } else {
                binding.userLoginButtons.visibility = GONE
            }

        } else {
            binding.lineView.visibility = GONE
            binding.inputParent.visibility = GONE
            binding.userLoginButtons.visibility = GONE
        }

        binding.googleLoginBtn.visibility = if (isGoogleLogin) VISIBLE else GONE
        if (!isDeviceLogin) binding.fastLoginBtn.visibility = GONE
        if (!isTrueCallerLogin) binding.trueCallerLoginBtn.visibility = GONE

        // The divider line is hidden when none of Google, device or Truecaller login remains.
        if (!isGoogleLogin && !isDeviceLogin && !isTrueCallerLogin)
            binding.lineView.visibility = GONE

        // A phone-number hint is requested only when some method needs a typed number.
        if (isVitok || ((isWhatsAppLogin || isOTPLogin) && !isNotLive)) {
            requestPhoneNumberHint()
        }

    }

    /**
     * Vitok builds using plain SMS with a fixed national number get the mobile hint. Every other
     * setup gets the generic phone-number hint.
     */
    private fun showHint() {
        if (!firebaseOtp && !internationalStreamerEnabled && isVitok) {
            binding.phoneHint.hint = getString(R.string.mobile_hint)
        } else {
            binding.phoneHint.hint = getString(R.string.phone_number)
        }
    }

    /**
     * Runs last in onCreate. Non-live shows the user buttons, and Vitok hides the user login block
     * and terms checkbox in favour of the streamer/agent block.
     */
    private fun manageLoginFlow() {
        if (isNotLive) {
            binding.userLoginButtons.visibility = VISIBLE
            binding.vitokLoginParent.visibility = GONE
        } else if (isVitok) {
            binding.userLoginButtons.visibility = GONE
            binding.vitokLoginParent.visibility = VISIBLE
            binding.loginParent.visibility = GONE
            binding.termsCheckbox.visibility = GONE
        }
    }

    private fun loginFlow() {
        loginWithTrueCaller()

        // The user login block is shown for every non-Vitok build here, before manageLoginFlow
        // adjusts it.
        if (!isVitok) binding.loginParent.visibility = VISIBLE
    }

    private fun loginWithTrueCaller() {
        // Truecaller is set up only when both isTrueCallerLogin and isNotLive hold. A shared
        // profile is turned into a LoginModel (payload, signature, algorithm, FCM token,
        // attribution) and sent to initiateLoginFlow.
        if (isTrueCallerLogin && isNotLive) {
            //Init True Caller
            val trueScope = TruecallerSdkScope.Builder(
                this@LoginActivity, object : ITrueCallback {
                    override fun onSuccessProfileShared(myTrueProfile: TrueProfile) {
                        val loginModel = LoginModel()
                        val refererRequest =
                            RefererRequest.getAttributionModelFromJson(this@LoginActivity)
                        val gcmId = FirebaseNotificationService.getToken(this@LoginActivity)
                        loginModel.algorithm = myTrueProfile.signatureAlgorithm
                        loginModel.payload = myTrueProfile.payload
                        loginModel.signature = myTrueProfile.signature
                        loginModel.gcmId = gcmId
                        loginModel.refererRequest = refererRequest
                        initiateLoginFlow(loginModel)
                    }

                    override fun onFailureProfileShared(e: TrueError) {
                        Timber.e("onFailureProfileShared " + e.errorType)
                        this@LoginActivity.toast(getString(R.string.toast_verify_error))
                    }

                    override fun onVerificationRequired(trueError: TrueError?) {
                        Timber.e("onVerificationRequired " + trueError?.errorType)
                    }
                }
            ).consentMode(128)
                .buttonColor(Color.RED).buttonTextColor(Color.WHITE)
                .loginTextPrefix(0)
                .loginTextSuffix(0).ctaTextPrefix(
                    0
                ).buttonShapeOptions(1024)
                .privacyPolicyUrl(
                    SharedPref.getString(
                        this@LoginActivity, "PRIVACY_POLICY"
                    ) ?: ""
                ).termsOfServiceUrl(
                    SharedPref.getString(
                        this@LoginActivity, "TERMS_AND_CONDITIONS"
                    ) ?: ""
                ).footerType(64).consentTitleOption(
                    0
                ).sdkOptions(16).build()
            // The SDK must be initialised before isUsable is checked, and before the button's
            // getUserProfile call can succeed.
            TruecallerSDK.init(trueScope)

            binding.trueCallerLoginBtn.visibility =
                if (!TruecallerSDK.getInstance().isUsable) GONE else VISIBLE
        }
    }

    private fun initiateFastLogin() {
        // The button is disabled before the request. It becomes clickable again when sendGcmCode
        // or the device login gets a reply or fails.
        binding.fastLoginProgress.visibility = VISIBLE
        binding.fastLoginBtn.isClickable = false
        // When both values are already present, no new code is asked for: the device login that
        // failed is tried again with them.
        if (gcmCode.isEmpty() || requestId.isEmpty()) {
            sendGcmCode()
        } else initiateLoginWithDeviceIdv1(Helper.getDeviceId(this), requestId, gcmCode)
    }
    /**
     * Attaches every click handler once. All user-side buttons first require the terms checkbox.
     * OnDelayClickListener receives the clicks through onSingleClick.
     */
    private fun loginInfo() {
        //Handle Sign Request Btn Click
        binding.loginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                if (!binding.termsCheckbox.isChecked) {
                    toast("Please accept terms and conditions.")
                    return
                }

                // Non-live mode sends the click to startNonLiveFlow, which does its own checks.
                // Live mode needs a non-empty number and the OTP method enabled.
                if (this@LoginActivity.isConnected()) {
                    if (isNotLive) {
                        startNonLiveFlow()
                    }
                    else{
                        // requireNonNull throws if the EditText returns null text, which ends the
                        // click.
                        val userPhoneNumber = Objects.requireNonNull(binding.customerId.text).toString()
                        if (TextUtils.isEmpty(userPhoneNumber)) {
                            Toast.makeText(
                                this@LoginActivity, "" + getString(
                                    R.string.toast_number_required
                                ), Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        Helper.hideSoftKeyboard(this@LoginActivity)
                        // The 300 ms delay gives the keyboard time to close before the next screen
                        // opens. isOTPLogin is read when the delay ends, not at click time.
                        val handler = Handler(Looper.myLooper()!!)
                        handler.postDelayed({
                            if (isOTPLogin) {
                                goToLoginScreenForUser(
                                    userPhoneNumber,
                                    Constants.SMS_TYPE.SMS,
                                    true
                                )
                            } else {
                                this@LoginActivity.toast("Phone number login is not working")
                            }
                        }, 300)
                    }
                } else Toast.makeText(
                    this@LoginActivity, getString(
                        R.string.not_connected
                    ), Toast.LENGTH_SHORT
                ).show()
            }
        })

        // Mirrors the SMS button, but checks isWhatsAppLogin and sends the WHATSAPP medium.
        binding.loginBtnWhatsapp.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                if (!binding.termsCheckbox.isChecked) {
                    toast("Please accept terms and conditions.")
                    return
                }

                if (this@LoginActivity.isConnected()) {
                    if (isNotLive) {
                        startNonLiveFlow()
                    }
                    else{
                        val userPhoneNumber = Objects.requireNonNull(binding.customerId.text).toString()
                        if (TextUtils.isEmpty(userPhoneNumber)) {
                            Toast.makeText(
                                this@LoginActivity, "" + getString(
                                    R.string.toast_number_required
                                ), Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        Helper.hideSoftKeyboard(this@LoginActivity)
                        val handler = Handler(Looper.myLooper()!!)
                        handler.postDelayed({
                            if (isWhatsAppLogin) {
                                goToLoginScreenForUser(
                                    userPhoneNumber,
                                    Constants.SMS_TYPE.WHATSAPP,
                                    true
                                )
                            } else {
                                this@LoginActivity.toast("whatsapp login is not working")
                            }
                        }, 300)
                    }


                } else Toast.makeText(
                    this@LoginActivity, getString(
                        R.string.not_connected
                    ), Toast.LENGTH_SHORT
                ).show()
            }
        })

        binding.fastLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                if (!binding.termsCheckbox.isChecked) {
                    toast("Please accept terms and conditions.")
                    return
                }
                initiateFastLogin()
            }
        })

        binding.trueCallerLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(v: View) {
                if (!binding.termsCheckbox.isChecked) {
                    toast("Please accept terms and conditions.")
                    return
                }

                // getUserProfile starts the SDK's own flow. Its outcome arrives through
                // onActivityResult and the ITrueCallback set up in loginWithTrueCaller.
                if (TruecallerSDK.getInstance().isUsable()) try {
                    TruecallerSDK.getInstance()
                        .getUserProfile(this@LoginActivity)
                } catch (e: Exception) {
                    toast(e.message ?: "")
                }
            }
        })

        // The ID token requested for the web client id is what gsoLauncher puts in
        // LoginModel.payload.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail().requestProfile()
            .requestIdToken(getString(R.string.default_web_client_id)).build()
        gsc = GoogleSignIn.getClient(this, gso)
        binding.googleLoginBtn.setOnClickListener {
            if (!binding.termsCheckbox.isChecked) {
                toast("Please accept terms and conditions.")
                return@setOnClickListener
            }
            try {
                this@LoginActivity.binding.apply {
                    // The button is disabled before launching so a second tap cannot start another
                    // sign-in. gsoLauncher's failure paths or the server reply enable it again.
                    googleLoginBtn.isEnabled = false
                    googleLoginProgress.visibility = VISIBLE
                }
                gsoLauncher.launch(gsc?.signInIntent)
            } catch (e: Exception) {
                this@LoginActivity.binding.apply {
                    googleLoginBtn.isEnabled = true
                    googleLoginProgress.visibility = GONE
                }
                Timber.e(e)
                this@LoginActivity.toast(getString(R.string.error_unknown))
            }
        }

        //Vitok flow - streamer login
        binding.streamerLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                vitokLogin("STREAMER")
            }
        })

        binding.agentLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                vitokLogin("AGENT")
            }
        })

        // Opens agent registration with whatever is typed and the dialing code without "+"; an
        // empty number is allowed.
        binding.createAgentBtn.setOnClickListener {
            val userMobileNumber = binding.customerId.text.toString()
            val intent = Intent(this@LoginActivity, AgentRegistrationActivity::class.java)
            intent.putExtra("number", userMobileNumber)
            intent.putExtra("countryCode", selectedCountryCode.replace("+", ""))
            startActivity(intent)
        }
    }

    /**
     * Checks for non-live mode run in order: non-empty, Helper.isValidPhoneNumber, then at most 10
     * characters. An 11-digit entry passes the helper check only to be rejected by the length
     * check. Passing numbers go to SMS verification through loginOtpLauncher.
     */
    private fun startNonLiveFlow() {
        val userPhoneNumber = Objects.requireNonNull(binding.customerId.text).toString()
        if (TextUtils.isEmpty(userPhoneNumber)) {
            Toast.makeText(
                this@LoginActivity, "" + getString(
                    R.string.toast_number_required
                ), Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (!Helper.isValidPhoneNumber(userPhoneNumber)) {
            Toast.makeText(
                this@LoginActivity, "" + getString(
                    R.string.toast_invalid_number
                ), Toast.LENGTH_SHORT
            ).show()
            return
        }


        if(userPhoneNumber.length > 10){
            Toast.makeText(
                this@LoginActivity, "" + getString(
                    R.string.toast_invalid_number
                ), Toast.LENGTH_SHORT
            ).show()
            return
        }

        Helper.hideSoftKeyboard(this@LoginActivity)
        val handler = Handler(Looper.myLooper()!!)
        handler.postDelayed({
            try {
                goToLoginScreenForUser(
                    userPhoneNumber,
                    Constants.SMS_TYPE.SMS,
                    false
                )
            } catch (e: Exception) {
                Timber.e(e)
            }
        }, 300)
    }

    /**
     * Passes mobile, loginAs "USER", the medium's enum name and the dialing code without "+". When
     * isUsingLauncher is true a plain startActivity is used; otherwise loginOtpLauncher is used,
     * so the screen's result can trigger fast login.
     */
    private fun goToLoginScreenForUser(phoneNumber: String, medium: Constants.SMS_TYPE,isUsingLauncher: Boolean) {
        if(medium == Constants.SMS_TYPE.WHATSAPP){
            toast("Otp sent on whatsApp.")
        }
        val bundle = Bundle()
        bundle.putString("mobile", phoneNumber)
        bundle.putString("loginAs", "USER")
        bundle.putString("medium", medium.name)
        bundle.putString("countryCode", selectedCountryCode.replace("+", ""))
        val intent = Intent(this@LoginActivity, PhoneVerificationActivity::class.java)
        intent.putExtras(bundle)
        if(isUsingLauncher){
            startActivity(intent)
        }
        else{
            try {
                loginOtpLauncher.launch(intent)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Needs a connection and a non-empty number. After the keyboard delay it shows
     * OtpConfirmationSheet, whose chosen medium is passed on to goToLoginScreenForStreamer with
     * the given type.
     */
    private fun vitokLogin(type: String) {
        if (this@LoginActivity.isConnected()) {
            val userPhoneNumber = Objects.requireNonNull(binding.customerId.text).toString()
            if (TextUtils.isEmpty(userPhoneNumber)) {
                Toast.makeText(
                    this@LoginActivity, "" + getString(
                        R.string.toast_number_required
                    ), Toast.LENGTH_SHORT
                ).show()
                return
            }
            Helper.hideSoftKeyboard(this@LoginActivity)
            val handler = Handler(Looper.myLooper()!!)
            handler.postDelayed({
                try {
                    // isWhatsAppLogin is passed in as a constructor argument, which lets the sheet
                    // take the WhatsApp option into account.
                    val bottomSheetFragment = OtpConfirmationSheet(isWhatsAppLogin) { medium ->
                        goToLoginScreenForStreamer(userPhoneNumber, type, medium)
                    }
                    bottomSheetFragment.isCancelable = true
                    if (bottomSheetFragment.isAdded || bottomSheetFragment.isVisible) return@postDelayed
                    bottomSheetFragment.show(supportFragmentManager, "OtpConfirmationSheet")
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }, 300)

        } else Toast.makeText(
            this@LoginActivity, getString(
                R.string.not_connected
            ), Toast.LENGTH_SHORT
        ).show()
    }
    /**
     * Sends the same extras as the user path, with loginAs set to the given type. It always uses a
     * plain startActivity.
     */
    fun goToLoginScreenForStreamer(phoneNumber: String, type: String,medium: Constants.SMS_TYPE) {
        val bundle = Bundle()
        bundle.putString("mobile", phoneNumber)
        bundle.putString("loginAs", type)
        bundle.putString("medium", medium.name)
        bundle.putString("countryCode", selectedCountryCode.replace("+", ""))
        val intent = Intent(
            this@LoginActivity, PhoneVerificationActivity::class.java
        )
        intent.putExtras(bundle)
        startActivity(intent)
    }

    //endregion

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 is forwarded to the Truecaller SDK, which then calls the
        // ITrueCallback from loginWithTrueCaller.
        if (requestCode == 100) {
            TruecallerSDK.getInstance().onActivityResultObtained(
                this@LoginActivity, requestCode, resultCode, data
            )
        }
    }

    /**
     * Validates the Truecaller profile on the server. A 2xx reply with a body goes to
     * loginResponse, a 403 signs out back to this screen, other codes show the parsed reason, and
     * network failures show the helper's toast.
     */
    private fun initiateLoginFlow(loginModel: LoginModel) {
        apiService.validateWithTrueCaller(loginModel).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                Timber.d("onResponse: %s", response.raw())
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        try {
                            // Exceptions thrown while storing the session or navigating are
                            // swallowed, so the screen simply stays open.
                            loginResponse(response)
                        } catch (e: Exception) {
                        }
                    }
                } else {
                    if (response.code() == 403) Helper.signOut(
                        this@LoginActivity, LoginActivity::class.java
                    )
                    else {
                        val error = ErrorHandler.parseError(response)
                        Toast.makeText(
                            this@LoginActivity, getString(
                                R.string.toast_error_message
                            ) + ": " + error.reason, Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    /**
     * Shows progress and disables the Google button for the whole request. It refreshes the
     * attribution data before sending the ID-token payload.
     */
    private fun initiateLoginWithGoogleFlow(loginModel: LoginModel) {
        binding.googleLoginProgress.visibility = VISIBLE
        binding.googleLoginBtn.isEnabled = false
        loginModel.refererRequest =  RefererRequest.getAttributionModelFromJson(this@LoginActivity)
        Timber.e("GoogleLoginModel ${loginModel}")
        apiService.validateWithGoogle(loginModel).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                Timber.e("onResponse: %s", response.raw())
                // Every reply, success or error, signs the Google client out. The next tap then
                // starts a fresh sign-in rather than reusing the cached account.
                signOutGsc()

                binding.googleLoginProgress.visibility = View.GONE
                binding.googleLoginBtn.isEnabled = true

                if (response.isSuccessful) {
                    if (response.body() != null) {
                        try {
                            loginResponse(response)
                        } catch (e: Exception) {
                        }
                    }
                } else {
                    if (response.code() == 403) Helper.signOut(
                        this@LoginActivity, LoginActivity::class.java
                    )
                    else {
                        val error = ErrorHandler.parseError(response)
                        Toast.makeText(
                            this@LoginActivity, getString(
                                R.string.toast_error_message
                            ) + ": " + error.reason, Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                binding.googleLoginProgress.visibility = View.GONE
                binding.googleLoginBtn.isEnabled = true
                Helper.noNetworkToast(this@LoginActivity, t)
            }
        })
    }

    private fun signOutGsc() {
        gsc?.signOut()?.addOnCompleteListener {
            Timber.e("Sign out successfully")
        }
    }

    /**
     * Device login without a code: the code and requestId fields are sent as empty strings.
     * Success is routed with withDevice = true.
     */
    private fun initiateLoginWithDeviceId(deviceId: String) {
        val gcmId = FirebaseNotificationService.getToken(this@LoginActivity)
        val refererRequest = RefererRequest.getAttributionModelFromJson(this@LoginActivity)

        val deviceIdModel = LoginDeviceIdModel(
            deviceId, gcmId, "", "", refererRequest
        )
        Timber.e("deviceIdModel $deviceIdModel")
        apiService.validateWithDeviceId(deviceIdModel)
            .enqueue(object : Callback<LoginResponse> {
                override fun onResponse(
                    call: Call<LoginResponse>, response: Response<LoginResponse>
                ) {
                    Timber.d("onResponse: %s", response.raw())
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            try {
                                loginResponse(response,true)
                            } catch (e: Exception) {
                            }
                        }
                    } else {
                        if (response.code() == 403) Helper.signOut(
                            this@LoginActivity, LoginActivity::class.java
                        )
                        else {
                            val error = ErrorHandler.parseError(response)
                            Toast.makeText(
                                this@LoginActivity, getString(
                                    R.string.toast_error_message
                                ) + ": " + error.reason, Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    Helper.noNetworkToast(this@LoginActivity, t)
                }
            })
    }

    /**
     * First step of fast login. Clearing requestId sends early events to the LiveData path in
     * loginCodeObservers, and the progress dialog stays up until a matching code arrives or the
     * request fails.
     */
    private fun sendGcmCode() {
        requestId = ""
        loginProgressDialog = LoginProgressDialog(this)
        this@LoginActivity.lifecycleScope.launch {
            loginProgressDialog?.showProgressFastLogin()
        }
        // This local holds the FCM token and shadows the gcmCode field, which is set only from
        // events. If the stored token is empty, a fetch is requested and the token is read once
        // more.
        var gcmCode = FirebaseNotificationService.getToken(this@LoginActivity)
        if (gcmCode.isEmpty()) {
            FirebaseNotificationService.fetchFCMToken(this@LoginActivity)
            gcmCode = FirebaseNotificationService.getToken(this@LoginActivity)
        }
        RetrofitInstance.getLoginService(this@LoginActivity).sendGcmCode(gcmCode)
            .enqueue(object : Callback<OtpModelV1> {
                override fun onResponse(call: Call<OtpModelV1>, response: Response<OtpModelV1>) {
                    Timber.e("onResponse: %s", response.raw())
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            val otpModel = response.body()
                            requestId = otpModel!!.requestId
                            Timber.e("LOGIN_CODE: b  requestId = $requestId")
                            Timber.i("onResponse: %s", requestId)
                            // Posting the id releases any event that came before it. Retrofit
                            // callbacks run on the main thread, so setting the value directly
                            // works here.
                            requestIdLiveData.value = requestId
                            binding.fastLoginProgress.visibility = GONE
                            binding.fastLoginBtn.isClickable = true
                        }
                    } else {
                        try {
                            // An HTTP error clears both fast-login values, so the next attempt
                            // asks for a new code. The screen then closes with finish after the
                            // toast.
                            requestId = ""
                            this@LoginActivity.gcmCode = ""

                            binding.fastLoginProgress.visibility = VISIBLE
                            binding.fastLoginBtn.isClickable = true

                            val error = ErrorHandler.parseError(response)
                            Toast.makeText(
                                this@LoginActivity, getString(
                                    R.string.toast_error_message
                                ) + ": " + error.reason, Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<OtpModelV1>, t: Throwable) {
                    // A network failure closes the dialog and makes the button tappable again, but
                    // keeps the previous requestId and gcmCode.
                    loginProgressDialog?.dismiss()
                    binding.fastLoginProgress.visibility = GONE
                    binding.fastLoginBtn.isClickable = true
                    Helper.noNetworkToast(this@LoginActivity, t)
                }
            })
    }

    /**
     * Second step of fast login. It sends the device id, FCM token, received code and requestId.
     * Public, because the RxBus observer and initiateFastLogin both call it.
     */
    fun initiateLoginWithDeviceIdv1(deviceId: String, requestId: String, gcmCode: String) {
        val gcmId = FirebaseNotificationService.getToken(this@LoginActivity)
        val refererRequest = RefererRequest.getAttributionModelFromJson(this@LoginActivity)

        val deviceIdModel = LoginDeviceIdModel(
            deviceId, gcmId, gcmCode, requestId, refererRequest
        )
        Timber.e("deviceIdModel $deviceIdModel")
        Timber.e("LOGIN_CODE: c  requestId = $requestId refererRequest = ${refererRequest}")
        apiService.validateWithDeviceIdv1(deviceIdModel)
            .enqueue(object : Callback<LoginResponse> {
                override fun onResponse(
                    call: Call<LoginResponse>, response: Response<LoginResponse>
                ) {
                    Timber.d("onResponse: %s", response.raw())
                    if (response.isSuccessful) {
                        binding.loginProgress.visibility = GONE
                        if (response.body() != null) {
                            binding.fastLoginProgress.visibility = GONE
                            try {
                                loginResponse(response,true)
                            } catch (e: Exception) {
                            }
                        }
                    } else {
                        // On an HTTP error the button is usable again and requestId/gcmCode are
                        // kept, so the next tap resends them through initiateFastLogin. A 403
                        // signs out instead of showing a toast.
                        binding.fastLoginProgress.visibility = GONE
                        binding.fastLoginBtn.isClickable = true
                        if (response.code() == 403) Helper.signOut(
                            this@LoginActivity, LoginActivity::class.java
                        )
                        else {
                            val error = ErrorHandler.parseError(response)
                            Toast.makeText(
                                this@LoginActivity, getString(
                                    R.string.toast_error_message
                                ) + ": " + error.reason, Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    binding.fastLoginProgress.visibility = GONE
                    binding.fastLoginBtn.isClickable = true
                    Helper.noNetworkToast(this@LoginActivity, t)
                }
            })
    }

    /**
     * Stores ACCOUNT_ID, AUTH_TOKEN, a USER_ROLE of "STREAMER" or "USER", the whole reply as JSON,
     * and whether profile details exist. Afterwards it routes onward. A non-2xx response only
     * shows the parsed error.
     */
    private fun loginResponse(response: Response<LoginResponse>,withDevice:Boolean = false) {
        if (response.isSuccessful) {
            response.body()?.let {
                SharedPref.setString(
                    this@LoginActivity, "ACCOUNT_ID", it.id.toString()
                )
                SharedPref.setString(
                    this@LoginActivity, "AUTH_TOKEN", it.authToken
                )
                SharedPref.setString(
                    this@LoginActivity, "USER_ROLE",
                    if (it.streamer) "STREAMER" else "USER"
                )
                SharedPref.setString(
                    this@LoginActivity, "LOGIN_RESPONSE",
                    Gson().toJson(it)
                )
                SharedPref.setBoolean(
                    this@LoginActivity, "USER_DETAILS_AVAILABLE",
                    !it.isEmpty
                )
                // New users trigger the "new_user" event and reset both Adjust keys to empty
                // strings, but only outside Vitok builds.
                if (!isVitok && it.newUser) {
                    AnalyticsHelper.sendEvent(
                        "new_user", this@LoginActivity, true
                    )

                    SharedPref.setString(applicationContext, "ADJUST_ADVERTISEMENT_ID", "")
                    SharedPref.setString(applicationContext, "ADJUST_ADID", "")

                }
                TiktokAnalyticsHelper.setTikTokIdentity(it.id.toString(), null)

                // Onboarding is chosen only for Vitok builds whose reply has no profile details
                // and which did not come from device login, after a 100 ms delay. Every other case
                // goes to the splash screen at once.
                if (it.isEmpty && !withDevice && isVitok) Handler(Looper.getMainLooper()).postDelayed({
                    goToInputUserInfoActivity()
                }, 100)
                else goToSplashScreen()

                Toast.makeText(
                    this@LoginActivity, getString(
                        R.string.toast_login_success
                    ), Toast.LENGTH_SHORT
                ).show()


            }
        } else {
            try {
                val error = ErrorHandler.parseError(response)
                Toast.makeText(
                    this@LoginActivity,
                    getString(R.string.toast_error_message) + ": " + error.reason,
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun goToHomeActivity() {
        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    private fun goToStreamerHomeActivity() {
        val intent = Intent(this@LoginActivity, StreamerHomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Sets SHOW_BONUS true and APP_ACCESS false before opening onboarding in a new task that
     * replaces this one.
     */
    private fun goToInputUserInfoActivity() {
        SharedPref.setBoolean(
            this@LoginActivity, "SHOW_BONUS", true
        )
        SharedPref.setBoolean(
            this@LoginActivity, "APP_ACCESS", false
        )
        val intent = Intent(this@LoginActivity, OnboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    private fun goRegistrationActivity() {
        SharedPref.setBoolean(
            this@LoginActivity, "SHOW_BONUS", true
        )
        SharedPref.setBoolean(
            this@LoginActivity, "APP_ACCESS", false
        )
        val intent = Intent(this@LoginActivity, UserRegistrationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * Starts the splash screen as the root of a new task, fades across, and finishes this
     * activity.
     */
    private fun goToSplashScreen() {
        val intent = Intent(this@LoginActivity, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    /**
     * Applies the new-UI look only when isNewUIApp is true: white button background and divider
     * lines, black button text and icon tint, and a white "or" label.
     */
    private fun showNewAppUI() {
        if (!isNewUIApp) return
        binding.appNameTv.visibility = VISIBLE

        binding.newAppFooterView.root.visibility = VISIBLE

        binding.loginBtnLl.setBackgroundColor(
            ContextCompat.getColor(
                this@LoginActivity, R.color.white
            )
        )
        binding.line1.setBackgroundColor(
            ContextCompat.getColor(
                this@LoginActivity, R.color.white_60
            )
        )
        binding.line2.setBackgroundColor(
            ContextCompat.getColor(
                this@LoginActivity, R.color.white_60
            )
        )
        binding.loginBtnText.setTextColor(
            ContextCompat.getColor(this@LoginActivity, R.color.black)
        )
        ImageViewCompat.setImageTintList(
            binding.loginBtnImg, ContextCompat.getColorStateList(
                this@LoginActivity, R.color.black
            )
        )
        binding.orTv.setTextColor(
            ContextCompat.getColor(this@LoginActivity, R.color.white)
        )
    }

    /**
     * Clearing App.countryList makes the next login screen reload it from Room. The dialog, RxBus
     * subscription and Truecaller SDK state are released with this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.countryList.clear()
        loginProgressDialog?.dismiss()
        disposable?.dispose()
        TruecallerSDK.clear()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun inflateLayout(layoutInflater: LayoutInflater): ActivityLoginBinding {
        return ActivityLoginBinding.inflate(layoutInflater)
    }


    /**
     * Applies a country picked in the bottom sheet. The code, flag and bounds are set first, then
     * the length filter is rebuilt so it reflects the new maximum.
     */
    override fun onBottomSheetDismissed(countryListModel: CountryModel) {
        binding.countryCodeView.apply {
            tvCode.text = countryListModel.dialingCode
            selectedCountryCode = countryListModel.dialingCode
            selectedCountryCode2Digit = countryListModel.code2Digit
            setPhoneNumberLength(
                countryListModel.maxMobileNumberLength, countryListModel.minMobileNumberLength
            )
            Glide.with(this@LoginActivity).load(countryListModel.flagUrl).into(ivFlag)
        }
        setPhoneNumberLengthFilter()
    }


    private fun setPhoneNumberLengthFilter() {
        // The cap is 10 for Vitok without international streamers and for non-live mode; otherwise
        // it is the country's maximum. A country with maximum 12 in a live non-Vitok build allows
        // 12 characters.
        val filterValue = if((isVitok && !internationalStreamerEnabled) || (!isVitok && isNotLive)) 10 else maxMobileNumberLength
        binding.customerId.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(filterValue))
    }

    /**
     * Reads selectedCountryCode2Digit, so callers set it first. India is fixed at 10/10. Elsewhere
     * max must be in 4..17 (else 17) and min in 4..max (else 4): max 20 and min 3 give 17/4, and
     * max 9 with min 11 gives 9/4.
     */
    private fun setPhoneNumberLength(maxPhoneLength: Int?, minPhoneLength: Int?) {
        if (selectedCountryCode2Digit == "IN") {
            maxMobileNumberLength = 10
            minMobileNumberLength = 10
        } else {
            maxMobileNumberLength =
                if (maxPhoneLength != null && maxPhoneLength in 4..17) maxPhoneLength else 17

            minMobileNumberLength =
                if (minPhoneLength != null && minPhoneLength in 4..maxMobileNumberLength) minPhoneLength else 4
        }
        Timber.d("MOBILE_NUMBER_LENGTH:  max: $maxMobileNumberLength,  min: $minMobileNumberLength")
    }




    companion object {
        @JvmStatic
        var showLiveDiscoverTab = false

        /**
         * isVitok selects the streamer/agent layout, the 10-digit cap, the onboarding route and
         * several visibility rules across this class.
         */
        @JvmStatic
        var isVitok =
            "app.bestfriend".contains("vitok") || "app.bestfriend".contains(
                "kandy"
            ) || "app.bestfriend".contains(
                "fixy"
            ) || "app.bestfriend".contains("in.odio") || "app.bestfriend".contains(
                "in.vlive"
            )

        @JvmStatic
        var isKandy = "app.bestfriend".contains("kandy")

        @JvmStatic
        var isOdio = "app.bestfriend".contains("in.odio")

        @JvmStatic
        var isVlive = "app.bestfriend".contains("in.vlive")

        @JvmStatic
        var isFixy = "app.bestfriend".contains("fixy")

        @JvmStatic
        var isTaltavan = "app.bestfriend".contains("taltavan")



        // CUSTOMIZATION FOR NEW APPS
        @JvmStatic
        var isNewUIApp =
            "bestfriend".contains("myfriend") || "bestfriend".contains(
                "onlinefriend"
            ) || "bestfriend".contains("efriend") || "bestfriend".contains(
                "goodfriend"
            ) || "bestfriend".contains("talkmate") || "bestfriend".contains(
                "onlinebaat"
            ) || "bestfriend".contains("friendconnect") || "bestfriend".contains(
                "jive"
            ) || "bestfriend".contains("baatchit") || "bestfriend".contains("chaty") || "bestfriend".contains(
                "mybuddy"
            ) || "bestfriend".contains("talkclub") || "bestfriend".contains("dolu") || "bestfriend".contains(
                "kimo"
            ) || "bestfriend".contains("dudu")

        /**
         * When true, the terms checkbox is tinted white, as it is for the new-UI layout.
         */
        @JvmStatic
        var loginBgImageUsed =
            "bestfriend".contains("friendclub") || "bestfriend".contains("limi")

        // KANDY APPS
        @JvmStatic
        var isKandyApps =
            "bestfriend".contains("vaya") || "bestfriend".contains("welo") || "bestfriend".contains(
                "divo"
            ) || "bestfriend".contains("kamet") || "bestfriend".contains("toku") || "bestfriend".contains(
                "biko"
            ) || "bestfriend".contains("puki")

        // FIXY APPS
        @JvmStatic
        var isFixyApps =
            "bestfriend".contains("miso") || "bestfriend".contains("kullu") || "bestfriend".contains(
                "zoomi"
            ) || "bestfriend".contains("liva") || "bestfriend".contains("realtalk") || "bestfriend".contains(
                "gupshup"
            ) || "bestfriend".contains("lovo")

        // ODIO APPS
        @JvmStatic
        var isOdioApps =
            "bestfriend".contains("kipo") || "bestfriend".contains("cimu") || "bestfriend".contains(
                "funa"
            ) || "bestfriend".contains("jopa") || "bestfriend".contains("huna")

        // VLIVE APPS
        @JvmStatic
        var isVliveApps =
            "bestfriend".contains("zala") || "bestfriend".contains("vugo") || "bestfriend".contains(
                "savi"
            ) || "bestfriend".contains("vino")


        /**
         * Groups are tested in order and the first match wins. Without any match the value is
         * "DEFAULT". The results are spelled like the NonLiveUiType constants below.
         */
        @JvmStatic
        var nonLiveUiType =
            if ("bestfriend".contains("friendclub") || "bestfriend".contains("onlinefriend") || "bestfriend".contains(
                    "onlinebaat"
                ) || "bestfriend".contains("goodfriend") || "bestfriend".contains("talkmate")
                || "bestfriend".contains("zoomi") || "bestfriend".contains("kamet") || "bestfriend".contains(
                    "zala"
                ) || "bestfriend".contains("kipo")
            ) "ONE"
            else if ("bestfriend".contains("myfriend") || "bestfriend".contains("friendconnect") || "bestfriend".contains(
                    "miso"
                ) ||
                "bestfriend".contains("kullu") || "bestfriend".contains("liva") || "bestfriend".contains(
                    "divo"
                ) ||
                "bestfriend".contains("biko") || "bestfriend".contains("vugo") || "bestfriend".contains(
                    "cimu"
                )
            ) "TWO"
            else if ("bestfriend".contains("chaty") || "bestfriend".contains("mybuddy")
                || "bestfriend".contains("realtalk") || "bestfriend".contains("talkclub")
                || "bestfriend".contains("dolu") || "bestfriend".contains("jive") || "bestfriend".contains(
                    "limi"
                )
                || "bestfriend".contains("gupshup") || "bestfriend".contains("savi") || "bestfriend".contains(
                    "puki"
                )
                || "bestfriend".contains("funa")
            ) "THREE"
            else if ("bestfriend".contains("kimo") || "bestfriend".contains("dudu") || "bestfriend".contains(
                    "vaya"
                ) || "bestfriend".contains("welo")
                || "bestfriend".contains("baatchit") || "bestfriend".contains("rilo") || "bestfriend".contains(
                    "efriend"
                )
                || "bestfriend".contains("vino") || "bestfriend".contains("jopa")
            ) "FOUR"
            else "DEFAULT"

        enum class NonLiveUiType {
            ONE, TWO, THREE, FOUR, DEFAULT
        }

    }

}
