/*
 * Runs the sign-in screen: it reads stored feature flags and build-time string checks to decide
 * which login options to show, then sends the user through one of several paths. The paths are
 * phone OTP in PhoneVerificationActivity, streamer or agent OTP through a confirmation sheet,
 * Google sign-in, a Truecaller profile, and a device fast login whose code arrives as an RxBus
 * event. Every successful server login ends in loginResponse, which stores the account in
 * SharedPref and restarts the task at SplashActivity or OnboardActivity. The activity fields
 * requestId, gcmCode, the selected country and the phone length limits carry state between the
 * click handlers, the network callbacks and the bus subscriber. onCreate sets flags before it sets
 * visibility, so the order of its calls matters.
 */
package app.taltavan.ui.login

import android.app.Activity
import android.content.Context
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
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.taltavan.App
import app.taltavan.R
import app.taltavan.common.utils.Constants.SMS_TYPE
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
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Injected fields are only usable once super.onCreate has returned. Implementing
 * BottomSheetDialogListener is how a country picked in CountrySelectionBottomSheet comes back,
 * through onBottomSheetDismissed.
 */
@AndroidEntryPoint(BaseActivity::class)
class LoginActivity : Hilt_LoginActivity<ActivityLoginBinding>(), CountrySelectionBottomSheet.BottomSheetDialogListener {

    /**
     * Used for the Truecaller, Google and device-id validation calls. sendGcmCode uses
     * RetrofitInstance.getLoginService instead of this instance.
     */
    @Inject
    lateinit var apiService: ApiService

    /**
     * Source of LoginCodeReceivedEvent, the event that carries the fast-login code matched against
     * requestId in loginCodeObservers.
     */
    @Inject
    lateinit var rxBus: RxBus

    /**
     * Only read when App.countryList is empty, to refill it from countryDao before the IP-based
     * country lookup.
     */
    @Inject
    lateinit var localDB: LocalDB

    /**
     * A new dialog is created on each sendGcmCode call. It is dismissed when a matching code event
     * arrives, when the code request fails, or in onDestroy.
     */
    internal var loginProgressDialog: LoginProgressDialog? = null

    /**
     * Server request id of the pending fast login. It is emptied at the start of each sendGcmCode
     * and set from the OtpModelV1 response. An empty value sends incoming code events to the
     * requestIdLiveData wait path.
     */
    var requestId = ""

    /**
     * Fast-login code taken from the bus event and sent with the request id. It is emptied
     * whenever validateWithDeviceIdv1 fails or the code request returns an HTTP error.
     */
    var gcmCode = ""
    /**
     * Holds the stored IS_LIVE flag. When true, the screen shows only the phone input and OTP
     * buttons, and numbers are capped at 10 characters.
     */
    var isNotLive = false
    /**
     * Set from the DEVICE_LOGIN pref in fetchLoginMethods. When false, the fast-login button is
     * hidden.
     */
    private var isDeviceLogin: Boolean = false
    /**
     * Set from the GOOGLE_LOGIN pref, and always false when isVitok is true. It controls
     * googleLoginBtn visibility.
     */
    private var isGoogleLogin: Boolean = false
    /**
     * Gates both the Truecaller SDK setup in loginWithTrueCaller and the Truecaller button's
     * visibility in fetchLoginMethods.
     */
    private var isTrueCallerLogin: Boolean = false
    /**
     * Read from the FIREBASE_OTP pref. It shows ccpPhone for non-Vitok apps and switches the input
     * hint to the generic phone-number string.
     */
    private var firebaseOtp: Boolean = false
    /**
     * Read from the OTP_LOGIN pref. The SMS button only starts verification when this is still
     * true at click time.
     */
    private var isOTPLogin = false
    /**
     * Read from the WHATS_APP_OTP pref. It is also passed to OtpConfirmationSheet so the sheet can
     * offer that medium to streamers.
     */
    private var isWhatsAppLogin = false
    /**
     * True only when the pref is set and isVitok is true. It lifts the 10-digit cap and shows the
     * country picker for streamer and agent login.
     */
    private var internationalStreamerEnabled = false
    /**
     * Lets a code event that arrives before the request id is known wait until sendGcmCode
     * publishes the id.
     */
    private val requestIdLiveData = MutableLiveData<String>()
    /**
     * Single bus subscription. It is replaced on each loginCodeObservers call and disposed in
     * onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * Default country, used until an IP match or a bottom-sheet pick replaces it. The dialing code
     * is sent without its plus sign.
     */
    private var selectedCountryCode = "+91"
    private var selectedCountryCode2Digit = "IN"
    /**
     * The 17 and 4 defaults are the same bounds that setPhoneNumberLength falls back to for
     * out-of-range country data.
     */
    private var maxMobileNumberLength = 17
    private var minMobileNumberLength = 4


    /**
     * Every flag here is computed once, when the class is loaded, from fixed string literals. Each
     * is a var, so it can be reassigned at run time.
     */
    companion object {

        @JvmStatic
        var showLiveDiscoverTab = false

        /**
         * None of the listed substrings occur in "app.w3e1o", so isVitok starts false, and so do
         * isKandy, isOdio, isVlive, isFixy and isTaltavan below. isVitok selects the streamer/agent
         * panel in manageLoginFlow and skips the consumer login options in fetchLoginMethods.
         */
        @JvmStatic
        var isVitok =
            "app.w3e1o".contains("vitok") || "app.w3e1o".contains("kandy") || "app.w3e1o".contains(
                "fixy"
            ) || "app.w3e1o".contains("in.odio") || "app.w3e1o".contains(
                "in.vlive"
            )


        @JvmStatic
        var isKandy = "app.w3e1o".contains("kandy")

        @JvmStatic
        var isOdio = "app.w3e1o".contains("in.odio")


        @JvmStatic
        var isVlive = "app.w3e1o".contains("in.vlive")

        @JvmStatic
        var isFixy = "app.w3e1o".contains("fixy")


        @JvmStatic
        var isTaltavan = "app.w3e1o".contains("taltavan")


        /**
         * None of the listed substrings occur in "welo", so this starts false. When true, it turns
         * on showNewAppUI and the white checkbox tint.
         */
        @JvmStatic
        var isNewUIApp = "welo".contains("myfriend")
                || "welo".contains("onlinefriend")
                || "welo".contains("efriend")
                || "welo".contains("goodfriend")
                || "welo".contains("talkmate")
                || "welo".contains("onlinebaat")
                || "welo".contains("friendconnect")
                || "welo".contains("jive")
                || "welo".contains("baatchit")
                || "welo".contains("chaty")
                || "welo".contains("mybuddy")
                || "welo".contains("talkclub")
                || "welo".contains("dolu")
                || "welo".contains("kimo")
                || "welo".contains("dudu")


        /**
         * Also false for "welo". When true, it only makes the terms checkbox tint white in
         * manageCheckBoxColorTnC.
         */
        @JvmStatic
        var loginBgImageUsed = "welo".contains("friendclub")
                || "welo".contains("limi")

        /**
         * The list includes "welo" itself, and "welo".contains("welo") is true, so this flag
         * starts true.
         */
        @JvmStatic
        var isKandyApps = "welo".contains("vaya")
                || "welo".contains("welo")
                || "welo".contains("divo")
                || "welo".contains("kamet")
                || "welo".contains("toku")
                || "welo".contains("biko")
                || "welo".contains("puki")
                || "welo".contains("dobu")
                || "welo".contains("rimo")
                || "welo".contains("buck")

        /**
         * No listed substring occurs in "welo", so this starts false. The same holds for
         * isOdioApps and isVliveApps below.
         */
        @JvmStatic
        var isFixyApps = "welo".contains("miso")
                || "welo".contains("kullu")
                || "welo".contains("zoomi")
                || "welo".contains("liva")
                || "welo".contains("realtalk")
                || "welo".contains("gupshup")
                || "welo".contains("lovo")
                || "welo".contains("zari")
                || "welo".contains("kiva")

        @JvmStatic
        var isOdioApps = "welo".contains("kipo")
                || "welo".contains("cimu")
                || "welo".contains("funa")
                || "welo".contains("jopa")
                || "welo".contains("huna")
                || "welo".contains("fiko")
                || "welo".contains("boro")
                || "welo".contains("toco")
                || "welo".contains("lobo")
                || "welo".contains("nolo")

        @JvmStatic
        var isVliveApps = "welo".contains("zala")
                || "welo".contains("vugo")
                || "welo".contains("savi")
                || "welo".contains("vino")


        /**
         * Constant names match the strings that nonLiveUiType yields. nonLiveUiType itself stores
         * a String, not one of these constants.
         */
        enum class NonLiveUiType {
            ONE,
            TWO,
            THREE,
            FOUR,
            DEFAULT
        }


        /**
         * Branches are tested in order and the first match wins, so a name that appears in an
         * earlier list is classed there. For "welo" nothing matches ONE, TWO or THREE; the FOUR
         * list contains "welo", so the value is "FOUR".
         */
        @JvmStatic
        var nonLiveUiType =
            when {
                "welo".contains("friendclub")
                        || "welo".contains("onlinefriend")
                        || "welo".contains("onlinebaat")
                        || "welo".contains("goodfriend")
                        || "welo".contains("talkmate")
                        || "welo".contains("zoomi")
                        || "welo".contains("kamet")
                        || "welo".contains("zala")
                        || "welo".contains("zari")
                        || "welo".contains("lobo")
                        || "welo".contains("kipo")
                -> "ONE"

                "welo".contains("myfriend")
                        || "welo".contains("friendconnect")
                        || "welo".contains("miso")
                        || "welo".contains("kullu")
                        || "welo".contains("liva")
                        || "welo".contains("rimo")
                        || "welo".contains("divo")
                        || "welo".contains("biko")
                        || "welo".contains("vugo")
                        || "welo".contains("kiva")
                        || "welo".contains("cimu")
                -> "TWO"

                "welo".contains("chaty")
                        || "welo".contains("mybuddy")
                        || "welo".contains("realtalk")
                        || "welo".contains("talkclub")
                        || "welo".contains("dolu")
                        || "welo".contains("jive")
                        || "welo".contains("dobu")
                        || "welo".contains("limi")
                        || "welo".contains("gupshup")
                        || "welo".contains("savi")
                        || "welo".contains("puki")
                        || "welo".contains("fiko")
                        || "welo".contains("toco")
                        || "welo".contains("funa")
                -> "THREE"

                "welo".contains("kimo")
                        || "welo".contains("dudu")
                        || "welo".contains("vaya")
                        || "welo".contains("welo")
                        || "welo".contains("buck")
                        || "welo".contains("baatchit")
                        || "welo".contains("rilo")
                        || "welo".contains("efriend")
                        || "welo".contains("vino")
                        || "welo".contains("boro")
                        || "welo".contains("nolo")
                        || "welo".contains("jopa")
                -> "FOUR"

                else -> "DEFAULT"
            }
    }

    /**
     * Supplies the view binding to the base class. Every binding.* access in this class goes
     * through the object created here.
     */
    override fun inflateLayout(layoutInflater: LayoutInflater): ActivityLoginBinding {
        return ActivityLoginBinding.inflate(layoutInflater)
    }


    /**
     * Call order matters: isNotLive must be read first because onClicks and fetchLoginMethods
     * branch on it. manageLoginFlow runs after fetchLoginMethods and loginFlow, so its visibility
     * settings win for the not-live and Vitok cases.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every later visibility and length decision in onCreate depends on this flag, so it is
        // read before any UI setup.
        isNotLive = SharedPref.getBoolean(this, "IS_LIVE")

        handleAgencyCreationButton()

        // Starts a coroutine that may change the country and length limits after the rest of
        // onCreate has run.
        setCountryCodeFromIP()

        onClicks()
        manageCheckBoxColorTnC()

        // Must run before loginInfo and manageLoginFlow, because it sets the login flags that the
        // click handlers and the later visibility pass read.
        fetchLoginMethods()

        // fetch fcm token
        FirebaseNotificationService.fetchFCMToken(this)

        showNewAppUI()
        loginInfo()
        // Runs the Truecaller setup before the later visibility pass in manageLoginFlow.
        loginFlow()
        manageLoginFlow()

        //subscribe events
        loginCodeObservers()
    }

    /**
     * The agent-creation button is shown only when the ALLOW_AGENCY_CREATION pref is true and
     * isVitok is true. Otherwise it is GONE.
     */
    private fun handleAgencyCreationButton() {
        val allowAgencyCreation =
            SharedPref.getBoolean(this, "ALLOW_AGENCY_CREATION", false)
        binding.createAgentBtn.visibility =
            if (allowAgencyCreation && isVitok) View.VISIBLE else View.GONE
    }


    /**
     * Registered as a field initializer, so it exists before the activity starts, which
     * registerForActivityResult requires. It receives the number the user picks from the
     * phone-number hint and fills the customerId field.
     */
    private val phoneNumberHintIntentResultLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A cancelled picker, or a result without data, leaves the input untouched.
                if (result.data != null) {
                    try {
                        val phoneNumberFromIntent: String =
                            Identity.getSignInClient(this).getPhoneNumberFromIntent(result.data!!)

                        // Equal limits mean a fixed-length national number, as for IN where both
                        // are 10. For example, a hint of "+91" followed by ten digits keeps only
                        // the last ten digits.
                        if (maxMobileNumberLength == minMobileNumberLength) {
                            val filteredPhoneNumber =
                                phoneNumberFromIntent.takeLast(minMobileNumberLength)
                            Timber.d("PHONE_NUMBER: filteredPhoneNumber: $filteredPhoneNumber")
                            binding.customerId.setText(filteredPhoneNumber)
                        } else {
                            // Variable-length countries are parsed against the selected region, so
                            // the country prefix is stripped only when the number is valid for
                            // that region.
                            val isValidNumber =
                                validatePhoneNumber(phoneNumberFromIntent, selectedCountryCode2Digit)
                            if (isValidNumber) {
                                val phoneNumber: Phonenumber.PhoneNumber =
                                    phoneNumberUtil.parse(
                                        phoneNumberFromIntent,
                                        selectedCountryCode2Digit
                                    )
                                // nationalNumber is a Long, so the text put in the field has no
                                // country code or separators.
                                val nationalNumber = phoneNumber.nationalNumber.toString()
                                binding.customerId.setText(nationalNumber)
                            } else {
                                toast("Autofill not working, Please enter your number manually.")
                            }
                        }
                    } catch (e: Exception) {
                        // Parse or intent errors are only logged. The user can still type the
                        // number by hand.
                        Timber.d("Phone Number Hint failed to launch:: " + e.message)
                    }
                }
            }
        }

    /**
     * Default request with no options. It is reused for every hint request.
     */
    val request: GetPhoneNumberHintIntentRequest =
        GetPhoneNumberHintIntentRequest.builder().build()

    /**
     * Two steps: the sign-in client first returns a PendingIntent asynchronously, then
     * phoneNumberHintIntentResultLauncher launches it. A failure at either step is only logged.
     */
    private fun requestPhoneNumberHint() {
        val phoneNumberHintIntentResultLauncherTask =
            Identity.getSignInClient(this).getPhoneNumberHintIntent(request)

        phoneNumberHintIntentResultLauncherTask.addOnSuccessListener { result ->
            try {
                phoneNumberHintIntentResultLauncher.launch(
                    IntentSenderRequest.Builder(result).build()
                )
            } catch (e: Exception) {
                Timber.d("Launching the PendingIntent failed")
            }
        }.addOnFailureListener { e ->
            Timber.d("Phone Number Hint failed : " + e.message)
        }
    }

    /**
     * Lazy, so the phone-number metadata singleton is only obtained the first time a hint needs
     * validating.
     */
    private val phoneNumberUtil: PhoneNumberUtil by lazy {
        PhoneNumberUtil.getInstance()
    }

    /**
     * Returns true only when libphonenumber both parses the string for the region and judges the
     * number valid. A parse exception is logged and gives false. The region is upper-cased before
     * parsing.
     */
    private fun validatePhoneNumber(phoneNumberString: String, countryCode2Digit: String): Boolean {
        try {
            val phoneNumber = phoneNumberUtil.parse(
                phoneNumberString,
                countryCode2Digit.uppercase(Locale.ROOT)
            )
            return phoneNumberUtil.isValidNumber(phoneNumber)
        } catch (e: Exception) {
            Timber.e(
                e,
                "NumberParseException occurred while validating phone number: $phoneNumberString"
            )
        }
        return false
    }

    /**
     * Pre-selects the country from IP details cached as JSON under IP_DETAILS. Any exception is
     * logged and leaves the +91/IN defaults in place. The coroutine is tied to the activity's
     * lifecycle.
     */
    private fun setCountryCodeFromIP() {
        lifecycleScope.launch {
            try {
                // App.countryList is shared and is cleared in onDestroy, so each new LoginActivity
                // may have to reload it from the local database. An empty database result leaves
                // the list empty.
                if (App.countryList.isEmpty()) {
                    val localCountryList = localDB.countryDao().allCountry()
                    if (localCountryList.isNotEmpty()) {
                        App.countryList.clear()
                        App.countryList.addAll(localCountryList)
                    }
                }

                val savedIpDetails = SharedPref.getString(this@LoginActivity, "IP_DETAILS")

                // Gson returns null for a null string, which skips the lookup when no IP details
                // were ever saved.
                val ipModel: IPModel? = Gson().fromJson(savedIpDetails, IPModel::class.java)

                if (ipModel != null) {
                    val countryISO = ipModel.countryCode

                    // The ISO code is compared case-insensitively, so "in" and "IN" both match.
                    val countryModel =
                        App.countryList.firstOrNull { it.code2Digit.equals(countryISO, true) }

                    if (countryModel != null) {

                        binding.countryCodeView.apply {
                            tvCode.text = countryModel.dialingCode
                            selectedCountryCode = countryModel.dialingCode
                            selectedCountryCode2Digit = countryModel.code2Digit
                            // Updates the stored limits. The input's length filter set earlier in
                            // fetchLoginMethods is not re-applied here.
                            setPhoneNumberLength(
                                countryModel.maxMobileNumberLength,
                                countryModel.minMobileNumberLength
                            )
                            // Both listener methods return false, which lets Glide go on with its
                            // normal handling of the failure or the loaded image.
                            Glide.with(this@LoginActivity).load(countryModel.flagUrl)
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        dataSource: DataSource?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        return false
                                    }
                                }).into(ivFlag)
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * The country picker row is hidden in the not-live and Vitok modes. fetchLoginMethods may show
     * it again for Vitok with international streamers.
     */
    private fun onClicks() {
        binding.countryCodeView.root.visibility =
            if (isNotLive || isVitok) View.GONE else View.VISIBLE
        binding.countryCodeView.root.setOnClickListener {
            openCountrySelectionBottomSheet()
        }
    }

    /**
     * The sheet calls back through onBottomSheetDismissed. Creation or show errors are only
     * logged.
     */
    private fun openCountrySelectionBottomSheet() {
        try {
            val countryBottomSheetFragment = CountrySelectionBottomSheet.newInstance()
            countryBottomSheetFragment.setListener(this)
            countryBottomSheetFragment.show(
                supportFragmentManager,
                CountrySelectionBottomSheet::class.java.simpleName
            )
        } catch (e: Exception) {
            Timber.e(e)
        }
    }


    /**
     * White for the new-UI and background-image variants, and the primary dark colour otherwise.
     */
    private fun manageCheckBoxColorTnC() {
        val color: Int = if (isNewUIApp || loginBgImageUsed) {
            ContextCompat.getColor(this@LoginActivity, R.color.white)
        } else
            ContextCompat.getColor(this@LoginActivity, R.color.colorPrimaryDark)

        binding.termsCheckbox.buttonTintList = ColorStateList.valueOf(color)
    }

    /**
     * The device id is read once per subscription and reused for every event. A previous
     * subscription is disposed first, so only one subscriber handles events.
     */
    private fun loginCodeObservers() {
        val deviceId = Helper.getDeviceId(this)

        if (disposable != null) {
            disposable?.dispose()
        }
        // observeOn(main) lets the handler touch views and LiveData directly. Events of any type
        // other than LoginCodeReceivedEvent are ignored.
        disposable = rxBus.toObservable().observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { event: Any? ->
                if (event is LoginCodeReceivedEvent) {
                    // When the request id is already known, the event is handled at once. It
                    // proceeds only if the ids match and the code is non-empty.
                    if (requestId.isNotEmpty()) {
                        Timber.e("requestId %s", requestId)
                        if (requestId == event.requestId && event.gcmCode.isNotEmpty()) {
                            gcmCode = event.gcmCode
                            initiateLoginWithDeviceIdv1(deviceId, requestId, gcmCode)
                            loginProgressDialog?.dismiss()
                        }
                    } else {
                        // The event came before sendGcmCode received its request id, so the
                        // handler waits for the id on requestIdLiveData and compares it with the
                        // event's id there.
                        Timber.e("requestId empty")
                        // wait for the request id of the pending fast login
                        requestIdLiveData.observe(
                            this, Observer<String> { receivedRequestId ->
                                if (receivedRequestId == event.requestId && event.gcmCode.isNotEmpty()) {
                                    gcmCode = event.gcmCode
                                    initiateLoginWithDeviceIdv1(deviceId, receivedRequestId, event.gcmCode)
                                    loginProgressDialog?.dismiss()
                                }
                            }
                        )
                    }
                }
            }, Consumer { throwable: Throwable ->
                Timber.e(throwable)
            })
    }

    /**
     * Reads the login switches from SharedPref and sets which inputs and buttons are visible.
     * Vitok and not-live modes return early, so the Google, device, OTP and WhatsApp flags are
     * only loaded in the normal consumer mode.
     */
    private fun fetchLoginMethods() {
        firebaseOtp = SharedPref.getBoolean(this, "FIREBASE_OTP")
        isWhatsAppLogin = SharedPref.getBoolean(this, "WHATS_APP_OTP")
        internationalStreamerEnabled =
            SharedPref.getBoolean(this, "INTERNATIONAL_STREAMERS_ENABLED") && isVitok
        // Runs after the switch above is read, so isVitok input is limited to 10 characters only
        // without international streamers.
        setPhoneNumberLengthFilter()

        // Streamer and agent mode keeps only the phone input. The country picker appears only with
        // international streamers enabled.
        if (isVitok) {
            binding.countryCodeView.root.visibility =
                if (internationalStreamerEnabled) View.VISIBLE else View.GONE
            showHint()
            return
        }

        // Not-live mode shows just the number input and hides the alternative login buttons.
        if (isNotLive) {
            binding.countryCodeView.root.visibility = View.GONE
            binding.inputParent.visibility = View.VISIBLE
            binding.fastLoginBtn.visibility = View.GONE
            binding.trueCallerLoginBtn.visibility = View.GONE
            binding.lineView.visibility = View.GONE
            return
        }

        // The !isVitok guards cannot change the result here, because the Vitok case has already
        // returned above.
        isGoogleLogin = SharedPref.getBoolean(this, "GOOGLE_LOGIN") && !isVitok
        isDeviceLogin = SharedPref.getBoolean(this, "DEVICE_LOGIN") && !isVitok
        isOTPLogin = SharedPref.getBoolean(this, "OTP_LOGIN") && !isVitok

        // ccpPhone is shown only when FIREBASE_OTP is on and neither Vitok nor not-live mode is
        // active.
        binding.ccpPhone.visibility =
            if (!firebaseOtp || isVitok || isNotLive) View.GONE else View.VISIBLE
        showHint()

        // Cases are tried in order: with both OTP and WhatsApp on, both buttons show. If neither
        // is on, the phone input, the divider and the button group are all hidden.
        when {
            isOTPLogin && isWhatsAppLogin -> {
                binding.loginBtn.visibility = View.VISIBLE
                binding.loginBtnWhatsapp.visibility = View.VISIBLE
            }

            isOTPLogin -> {
                binding.userLoginButtons.visibility = View.VISIBLE
                binding.loginBtn.visibility = View.VISIBLE
                binding.loginBtnWhatsapp.visibility = View.GONE
            }

            isWhatsAppLogin -> {
                binding.userLoginButtons.visibility = View.VISIBLE
                binding.loginBtn.visibility = View.GONE
                binding.loginBtnWhatsapp.visibility = View.VISIBLE
            }

            else -> {
                binding.lineView.visibility = View.GONE
                binding.inputParent.visibility = View.GONE
                binding.userLoginButtons.visibility = View.GONE
            }
        }

        binding.googleLoginBtn.visibility = if (isGoogleLogin) View.VISIBLE else View.GONE

        if (!isDeviceLogin) {
            binding.fastLoginBtn.visibility = View.GONE
        }
        if (!isTrueCallerLogin) {
            binding.trueCallerLoginBtn.visibility = View.GONE
        }
        // The divider is dropped when none of the alternative methods (Google, device, Truecaller)
        // is available.
        if (!isGoogleLogin && !isDeviceLogin && !isTrueCallerLogin) {
            binding.lineView.visibility = View.GONE
        }
        // The hint picker opens automatically only when a phone-number path is on screen. In this
        // branch isVitok is already false, so the OTP or WhatsApp flag decides.
        if (isVitok || ((isWhatsAppLogin || isOTPLogin) && !isNotLive)) {
            requestPhoneNumberHint()
        }
    }

    /**
     * The generic phone-number hint is used for consumer apps, Firebase OTP or international
     * streamers. Only domestic Vitok login gets the mobile hint string.
     */
    private fun showHint() {
        if (firebaseOtp || internationalStreamerEnabled || !isVitok) {
            binding.phoneHint.hint = getString(R.string.phone_number)
        } else {
            binding.phoneHint.hint = getString(R.string.mobile_hint)
        }
    }

    /**
     * Final visibility pass: not-live mode shows the user buttons and hides the streamer panel.
     * Vitok mode does the opposite and also hides the terms checkbox, so the checkbox check never
     * blocks streamer or agent login.
     */
    private fun manageLoginFlow() {
        if (isNotLive) {
            binding.userLoginButtons.visibility = View.VISIBLE
            binding.vitokLoginParent.visibility = View.GONE
        } else if (isVitok) {
            binding.userLoginButtons.visibility = View.GONE
            binding.vitokLoginParent.visibility = View.VISIBLE
            binding.loginParent.visibility = View.GONE
            binding.termsCheckbox.visibility = View.GONE
        }
    }

    /**
     * The Truecaller setup runs first, then the consumer login panel is shown for every app except
     * Vitok.
     */
    private fun loginFlow() {
        loginWithTrueCaller()

        if (!isVitok) {
            binding.loginParent.visibility = View.VISIBLE
        }
    }

    /**
     * Sets up the Truecaller SDK only when Truecaller login is on and the app is in not-live mode.
     * The callback turns a shared profile into a server login.
     */
    private fun loginWithTrueCaller() {
        if (isTrueCallerLogin && isNotLive) {
            val callback = object : ITrueCallback {
                // The signed payload, signature and algorithm from the profile are sent for server
                // verification, together with the current push token and the attribution data.
                override fun onSuccessProfileShared(trueProfile: TrueProfile) {
                    val loginModel = LoginModel()
                    val refererRequest =
                        RefererRequest.getAttributionModelFromJson(this@LoginActivity)
                    val gcmId = FirebaseNotificationService.getToken(this@LoginActivity)
                    loginModel.algorithm = trueProfile.signatureAlgorithm
                    loginModel.payload = trueProfile.payload
                    loginModel.signature = trueProfile.signature
                    loginModel.gcmId = gcmId
                    loginModel.refererRequest = refererRequest

                    initiateLoginFlow(loginModel)
                }


                override fun onFailureProfileShared(trueError: TrueError) {
                    Timber.e("onFailureProfileShared " + trueError.errorType)
                    toast(getString(R.string.toast_verify_error))
                }


                // Only logged. Verification is not started from this screen.
                override fun onVerificationRequired(trueError: TrueError?) {
                    Timber.e("onVerificationRequired " + trueError?.errorType)

                }
            }

            // The numeric builder options are passed to the SDK as they are. The policy and terms
            // URLs fall back to empty strings when the prefs are missing.
            val trueSdkScope = TruecallerSdkScope.Builder(this, callback)
                .consentMode(128)
                .buttonColor(Color.RED)
                .buttonTextColor(Color.WHITE)
                .loginTextPrefix(0)
                .loginTextSuffix(0)
                .ctaTextPrefix(0)
                .buttonShapeOptions(1024)
                .privacyPolicyUrl(SharedPref.getString(this, "PRIVACY_POLICY") ?: "")
                .termsOfServiceUrl(
                    SharedPref.getString(
                        this,
                        "TERMS_AND_CONDITIONS"
                    ) ?: ""
                )
                .footerType(64)
                .consentTitleOption(0)
                .sdkOptions(16)
                .build()

            TruecallerSDK.init(trueSdkScope)

            // The button shows only if the SDK reports it can be used on this device after init.
            binding.trueCallerLoginBtn.visibility =
                if (TruecallerSDK.getInstance().isUsable) View.VISIBLE else View.GONE
        }
    }

    /**
     * Wires every button on the screen and builds the Google sign-in client. Each consumer path
     * checks the terms checkbox first, then connectivity, then a non-empty number, before it
     * navigates.
     */
    private fun loginInfo() {
        binding.loginBtn.setOnClickListener(
            object :
                OnDelayClickListener() {
                // OnDelayClickListener routes taps through onSingleClick. The checks run in a
                // fixed order, and the first failing one shows its toast and stops.
                override fun onSingleClick(view: View) {
                    if (!binding.termsCheckbox.isChecked) {
                        toast("Please accept terms and conditions.")
                        return
                    }
                    if (isConnected()) {
                        if (isNotLive) {
                            startNonLiveFlow()
                        } else {
                            val number = binding.customerId.text.toString()
                            if (TextUtils.isEmpty(number)) {
                                Toast.makeText(
                                    this@LoginActivity,
                                    getString(R.string.toast_number_required),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Helper.hideSoftKeyboard(this@LoginActivity)

                                // A 300 ms delay after hiding the keyboard comes before
                                // navigation. isOTPLogin is read when the delay ends, not at tap
                                // time.
                                Handler(Looper.myLooper()!!)
                                    .postDelayed({
                                        if (isOTPLogin) {
                                            goToLoginScreenForUser(
                                                number,
                                                SMS_TYPE.SMS,
                                                true
                                            )
                                        } else {
                                            toast("Phone number login is not working")
                                        }
                                    }, 300)
                            }
                        }
                    } else {
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.not_connected),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })

        // Same checks as the SMS button, but it sends the WHATSAPP medium, which also shows the
        // "Otp sent" toast in goToLoginScreenForUser.
        binding.loginBtnWhatsapp.setOnClickListener(
            object : OnDelayClickListener() {
                override fun onSingleClick(view: View) {
                    if (!binding.termsCheckbox.isChecked) {
                        toast("Please accept terms and conditions.")
                        return
                    }
                    if (isConnected()) {
                        if (isNotLive) {
                            startNonLiveFlow()
                        } else {
                            val number = binding.customerId.text.toString()
                            if (TextUtils.isEmpty(number)) {
                                Toast.makeText(
                                    this@LoginActivity,
                                    getString(R.string.toast_number_required),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Helper.hideSoftKeyboard(this@LoginActivity)

                                Handler(Looper.myLooper()!!)
                                    .postDelayed({
                                        if (isWhatsAppLogin) {
                                            goToLoginScreenForUser(
                                                number,
                                                SMS_TYPE.WHATSAPP,
                                                true
                                            )
                                        } else {
                                            toast("whatsapp login is not working")
                                        }
                                    }, 300)
                            }
                        }
                    } else {
                        Toast.makeText(
                            this@LoginActivity,
                            getString(R.string.not_connected),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })

        // Fast login needs only the terms checkbox. Connectivity is handled by sendGcmCode's
        // failure callback.
        binding.fastLoginBtn.setOnClickListener(
            object : OnDelayClickListener() {
                override fun onSingleClick(view: View) {
                    if (!binding.termsCheckbox.isChecked) {
                        toast("Please accept terms and conditions.")
                        return
                    }
                    initiateFastLogin()
                }
            })

        // getUserProfile opens the Truecaller flow. Its result comes back through onActivityResult
        // and the callback set up in loginWithTrueCaller. Exceptions are shown as a toast, which
        // is empty when there is no message.
        binding.trueCallerLoginBtn.setOnClickListener(
            object : OnDelayClickListener() {
                override fun onSingleClick(view: View) {
                    if (!binding.termsCheckbox.isChecked) {
                        toast("Please accept terms and conditions.")
                        return
                    }
                    if (TruecallerSDK.getInstance().isUsable) {
                        try {
                            TruecallerSDK.getInstance().getUserProfile(this@LoginActivity)
                        } catch (e: Exception) {
                            toast(e.message ?: "")
                        }
                    }
                }
            })

        // Asks for an ID token for the web client id, because the server validates that token
        // rather than the email.
        val gso: GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(
                    getString(R.string.default_web_client_id)
                )
                .build()

        // Stored so that signOutGsc can clear the cached account after each server call.
        gsc = GoogleSignIn.getClient(this, gso)

        // The button is disabled and a spinner shown while the picker is open. gsoLauncher's error
        // paths or the server callback turn them back. A launch exception restores them here and
        // shows an unknown-error toast.
        binding.googleLoginBtn.setOnClickListener {
            if (!binding.termsCheckbox.isChecked) {
                toast("Please accept terms and conditions.")
                return@setOnClickListener
            }
            try {
                binding.googleLoginBtn.isEnabled = false
                binding.googleLoginProgress.visibility = View.VISIBLE
                val signInIntent: Intent? = gsc?.signInIntent
                gsoLauncher.launch(signInIntent)
            } catch (e: Exception) {
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = View.GONE
                Timber.e(e)
                toast(getString(R.string.error_unknown))
            }
        }

        // Streamer and agent buttons share vitokLogin and differ only in the loginAs value they
        // pass on.
        binding.streamerLoginBtn.setOnClickListener(object : OnDelayClickListener() {
            override fun onSingleClick(view: View) {
                vitokLogin("STREAMER")
            }
        })

        binding.agentLoginBtn.setOnClickListener(
            object : OnDelayClickListener() {
                override fun onSingleClick(view: View) {

                    vitokLogin("AGENT")
                }
            })

        // Passes the typed number, which may be empty, and the dialing code without its plus sign.
        // For example, "+91" becomes "91".
        binding.createAgentBtn.setOnClickListener {
            val number = binding.customerId.text.toString()

            val intent = Intent(this, AgentRegistrationActivity::class.java)
            intent.putExtra("number", number)
            intent.putExtra("countryCode", selectedCountryCode.replace("+", ""))
            startActivity(intent)
        }
    }

    /**
     * Shows progress and blocks repeat taps. A new code request is sent only when the code or the
     * request id is missing.
     */
    private fun initiateFastLogin() {
        binding.fastLoginProgress.visibility = View.VISIBLE
        binding.fastLoginBtn.isClickable = false
        if (gcmCode.isEmpty() || requestId.isEmpty()) {
            sendGcmCode()
        }
    }

    /**
     * Not-live validation: empty input, a failed Helper.isValidPhoneNumber check, or more than 10
     * characters each show a toast and stop. Only a passing number opens verification, after 300
     * ms.
     */
    private fun startNonLiveFlow() {
        val number = binding.customerId.text.toString()
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(
                this@LoginActivity,
                getString(R.string.toast_number_required),
                Toast.LENGTH_SHORT
            ).show()
        } else if (!Helper.isValidPhoneNumber(number)) {
            Toast.makeText(
                this@LoginActivity,
                getString(R.string.toast_invalid_number),
                Toast.LENGTH_SHORT
            ).show()
        } else if (number.length > 10) {
            Toast.makeText(
                this@LoginActivity,
                getString(R.string.toast_invalid_number),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Helper.hideSoftKeyboard(this)

            Handler(Looper.myLooper()!!).postDelayed({
                try {
                    goToLoginScreenForUser(
                        number,
                        SMS_TYPE.SMS,
                        false
                    )
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }, 300)
        }
    }

    /**
     * Starts PhoneVerificationActivity as USER with the number, the medium name and the plus-less
     * dialing code. With usingLauncher false, it goes through loginOtpLauncher, so a result code
     * of 22012024 from that screen triggers fast login. With true, it uses a plain startActivity
     * and no result is read.
     */
    private fun goToLoginScreenForUser(
        number: String?,
        medium: SMS_TYPE,
        usingLauncher: Boolean
    ) {
        if (medium == SMS_TYPE.WHATSAPP) toast("Otp sent on whatsApp.")
        val extras = Bundle()
        extras.putString("mobile", number)
        extras.putString("loginAs", "USER")
        extras.putString("medium", medium.name)
        extras.putString("countryCode", selectedCountryCode.replace("+", ""))

        val verificationIntent = Intent(
            this@LoginActivity,
            PhoneVerificationActivity::class.java
        )
        verificationIntent.putExtras(extras)

        if (usingLauncher) {
            startActivity(verificationIntent)
        } else {
            try {
                loginOtpLauncher.launch(verificationIntent)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Streamer and agent entry: after the connectivity and empty-number checks and a 300 ms delay,
     * it shows OtpConfirmationSheet. The medium picked there, with the captured number and type,
     * goes to goToLoginScreenForStreamer.
     */
    private fun vitokLogin(type: String) {
        if (isConnected()) {
            val number = binding.customerId.text.toString()
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(
                    this@LoginActivity,
                    getString(R.string.toast_number_required),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Helper.hideSoftKeyboard(this)

                Handler(Looper.myLooper()!!)
                    .postDelayed({
                        try {
                            // A new sheet is built on every call. It receives the WhatsApp flag
                            // and the selected region so it can decide which media to offer.
                            val bottomSheetManager = OtpConfirmationSheet(
                                isWhatsAppLogin, selectedCountryCode2Digit,
                                { medium: SMS_TYPE ->
                                    goToLoginScreenForStreamer(number, type, medium)
                                }
                            )
                            bottomSheetManager.isCancelable = true
                            // The guard applies to this fresh instance. The fixed tag lets the
                            // fragment manager find the shown sheet.
                            if (!bottomSheetManager.isAdded && !bottomSheetManager.isVisible) {
                                bottomSheetManager.show(
                                    supportFragmentManager,
                                    "OtpConfirmationSheet"
                                )
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }, 300)
            }
        } else {
            Toast.makeText(
                this@LoginActivity,
                getString(R.string.not_connected),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Builds the same extras as the user path, but sets loginAs to the given type (STREAMER or
     * AGENT). It always uses plain startActivity, so no result comes back here.
     */
    internal fun goToLoginScreenForStreamer(
        number: String?,
        type: String,
        medium: SMS_TYPE
    ) {
        val extras = Bundle()
        extras.putString("mobile", number)
        extras.putString("loginAs", type)
        extras.putString("medium", medium.name)
        extras.putString("countryCode", selectedCountryCode.replace("+", ""))

        val verificationIntent = Intent(
            this@LoginActivity,
            PhoneVerificationActivity::class.java
        )
        verificationIntent.putExtras(extras)
        startActivity(verificationIntent)
    }

    /**
     * Only request code 100 is forwarded to the Truecaller SDK. That is how a profile result
     * reaches the callback set up in loginWithTrueCaller.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            TruecallerSDK.getInstance().onActivityResultObtained(this, requestCode, resultCode, data)
        }
    }

    /**
     * Sends the Truecaller-signed model for validation. A 2xx response with a body goes to
     * loginResponse, with exceptions there swallowed. A 403 signs out to a fresh LoginActivity.
     * Other errors show the parsed reason.
     */
    private fun initiateLoginFlow(loginModel: LoginModel) {
        apiService.validateWithTrueCaller(loginModel)
            .enqueue(object : Callback<LoginResponse> {
                override fun onResponse(
                    call: Call<LoginResponse>, response: Response<LoginResponse>
                ) {
                    Timber.d("onResponse: %s", response.raw())
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            try {
                                loginResponse(response)
                            } catch (_: Exception) {
                            }
                        }
                    } else {
                        if (response.code() == 403) {
                            Helper.signOut(
                                this@LoginActivity,
                                LoginActivity::class.java
                            )
                        } else {
                            val errorResponse = ErrorHandler.parseError(response)
                            Toast.makeText(
                                this@LoginActivity,
                                getString(R.string.toast_error_message) + ": " + errorResponse.reason,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }


                // Transport failures such as no network or a timeout go to Helper.noNetworkToast.
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    Helper.noNetworkToast(
                        this@LoginActivity,
                        t
                    )
                }
            })
    }


    /**
     * Handles the result of the Google picker. The account is re-read with getLastSignedInAccount
     * after getResult confirms success, and its ID token, the push token and the attribution data
     * are sent to initiateLoginWithGoogleFlow.
     */
    private val gsoLauncher: ActivityResultLauncher<Intent?> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultCallback { result ->
            val task: Task<GoogleSignInAccount> =
                GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                // getResult throws ApiException when sign-in failed. That is the only reason for
                // this call, since its value is not used.
                task.getResult(ApiException::class.java)
                val gAccount = GoogleSignIn.getLastSignedInAccount(this@LoginActivity)
                val refererRequest = RefererRequest.getAttributionModelFromJson(
                    this@LoginActivity
                )

                if (gAccount != null) {
                    Timber.e("account %s", gAccount.email)
                    Timber.e("account %s", gAccount.id)
                    val loginModel = LoginModel()
                    val fcmToken = FirebaseNotificationService.getToken(
                        this@LoginActivity
                    )
                    // A missing ID token is sent as an empty payload.
                    loginModel.payload = gAccount.idToken ?: ""
                    loginModel.gcmId = fcmToken
                    loginModel.refererRequest = refererRequest

                    initiateLoginWithGoogleFlow(loginModel)
                }
            } catch (e: ApiException) {
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = View.GONE

                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Timber.e(e)
                // A user cancel only restores the button. Other status codes also show the
                // status-code string as a toast.
                if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    return@ActivityResultCallback
                }
                Toast.makeText(
                    applicationContext,
                    CommonStatusCodes.getStatusCodeString(
                        e.statusCode
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                binding.googleLoginBtn.isEnabled = true
                binding.googleLoginProgress.visibility = View.GONE
            }
        })


    /**
     * Registered before the activity starts. A result code of 22012024 from the not-live
     * verification screen starts a fast login.
     */
    private val loginOtpLauncher: ActivityResultLauncher<Intent?> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultCallback { result ->
            if (result.resultCode == 22012024) {
                initiateFastLogin()
            }
        })

    var gsc: GoogleSignInClient? = null
    /**
     * Disables the Google button while the call runs. The attribution model is read again here,
     * replacing the one set in gsoLauncher. Every outcome re-enables the button and hides the
     * spinner.
     */
    private fun initiateLoginWithGoogleFlow(loginModel: LoginModel) {
        binding.googleLoginProgress.visibility = View.VISIBLE
        binding.googleLoginBtn.isEnabled = false
        loginModel.refererRequest = RefererRequest.getAttributionModelFromJson(this)
        Timber.e("GoogleLoginModel $loginModel")
        apiService.validateWithGoogle(loginModel)
            .enqueue(object : Callback<LoginResponse> {
                override fun onResponse(
                    call: Call<LoginResponse>, response: Response<LoginResponse>
                ) {
                    Timber.e("onResponse: %s", response.raw())
                    // Signing out of the Google client on every response, success or error, means
                    // the next signInIntent does not reuse the cached account.
                    signOutGsc()
                    binding.googleLoginProgress.visibility = View.GONE
                    binding.googleLoginBtn.isEnabled = true
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            try {
                                loginResponse(response)
                            } catch (_: Exception) {
                            }
                        }
                    } else {
                        if (response.code() == 403) {
                            Helper.signOut(
                                this@LoginActivity,
                                LoginActivity::class.java
                            )
                        } else {
                            val errorResponse = ErrorHandler.parseError(response)
                            Toast.makeText(
                                this@LoginActivity,
                                getString(R.string.toast_error_message) + ": " + errorResponse.reason,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }


                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    binding.googleLoginProgress.visibility = View.GONE
                    binding.googleLoginBtn.isEnabled = true
                    Helper.noNetworkToast(
                        this@LoginActivity, t
                    )
                }
            })
    }

    /**
     * Asynchronous. Completion is only logged, whatever the outcome.
     */
    private fun signOutGsc() {
        gsc?.signOut()?.addOnCompleteListener {
            Timber.e("Sign out successfully")
        }
    }

    /**
     * Device login without a code: the code and request id fields are empty strings. Success goes
     * to loginResponse with withDevice true, so onboarding is skipped.
     */
    private fun initiateLoginWithDeviceId(deviceId: String?) {
        val context = this
        val refreshToken = FirebaseNotificationService.getToken(context)
        val refererRequest = RefererRequest.getAttributionModelFromJson(
            context
        )
        val deviceIdModel = LoginDeviceIdModel(deviceId, refreshToken, "", "", refererRequest)
        Timber.e("deviceIdModel %s", deviceIdModel)
        apiService.validateWithDeviceId(deviceIdModel)
            .enqueue(object : Callback<LoginResponse> {
                override fun onResponse(
                    call: Call<LoginResponse>, response: Response<LoginResponse>
                ) {
                    Timber.d("onResponse: %s", response.raw())
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            try {
                                loginResponse(response, true)
                            } catch (_: Exception) {
                            }
                        }
                    } else {
                        if (response.code() == 403) {
                            Helper.signOut(
                                this@LoginActivity,
                                LoginActivity::class.java
                            )
                        } else {
                            val errorResponse = ErrorHandler.parseError(response)
                            Toast.makeText(
                                this@LoginActivity,
                                getString(R.string.toast_error_message) + ": " + errorResponse.reason,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable)
                {
                    Helper.noNetworkToast(
                        this@LoginActivity,
                        t
                    )
                }
            })
    }

    /**
     * First step of fast login: it requests a request id for the current push token. The matching
     * code later arrives on the bus and loginCodeObservers pairs the two.
     */
    private fun sendGcmCode() {
        // Clearing the id first sends any code event that arrives during this request to the
        // LiveData wait path instead of comparing it with a stale id.
        requestId = ""
        loginProgressDialog = LoginProgressDialog(this)
        lifecycleScope.launch { loginProgressDialog?.showProgressFastLogin() }
        var gcmToken = FirebaseNotificationService.getToken(this)

        // With no cached token, it asks for one and reads again. The second read can still be
        // empty, and the request is sent either way.
        if (gcmToken.isEmpty()) {
            FirebaseNotificationService.fetchFCMToken(this)
            gcmToken = FirebaseNotificationService.getToken(this)
        }

        RetrofitInstance.getLoginService(this).sendGcmCode(gcmToken)
            .enqueue(object : Callback<OtpModelV1> {
                override fun onResponse(
                    call: Call<OtpModelV1>,
                    response: Response<OtpModelV1>
                ) {
                    Timber.e("onResponse: %s", response.raw())
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            val otpModelV1 = response.body()
                            // The non-null body is asserted after the null check above.
                            requestId = otpModelV1!!.requestId
                            Timber.e(
                                "LOGIN_CODE: b " +
                                        " gcmCode = $gcmCode, requestId = $requestId"
                            )
                            Timber.i("onResponse: %s", requestId)
                            // Publishing the id releases any observer added in loginCodeObservers
                            // for an event that came earlier.
                            requestIdLiveData.value = requestId
                            binding.fastLoginProgress.visibility = View.GONE
                            binding.fastLoginBtn.isClickable = true
                        }
                    } else {
                        // HTTP error: both ids are cleared, the parsed reason is shown, and the
                        // activity finishes.
                        try {
                            requestId = ""
                            gcmCode = ""
                            binding.fastLoginProgress.visibility = View.VISIBLE
                            binding.fastLoginBtn.isClickable = true
                            val errorResponse = ErrorHandler.parseError(response)
                            Toast.makeText(
                                this@LoginActivity,
                                getString(R.string.toast_error_message) + ": " + errorResponse.reason,
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Transport failure: the dialog and spinner are dismissed and the button is
                // enabled again so the user can retry.
                override fun onFailure(call: Call<OtpModelV1>, t: Throwable) {
                    loginProgressDialog?.dismiss()
                    binding.fastLoginProgress.visibility = View.GONE
                    binding.fastLoginBtn.isClickable = true
                    Helper.noNetworkToast(
                        this@LoginActivity, t
                    )
                }
            })
    }

    /**
     * Second step of fast login: it sends the device id, push token, received code and request id.
     * Success goes to loginResponse as a device login. Any failure clears gcmCode so the next tap
     * requests a fresh code.
     */
    internal fun initiateLoginWithDeviceIdv1(deviceId: String, requestId: String, gcmCodev2: String) {
        val context = this@LoginActivity
        val firebaseRefreshToken = FirebaseNotificationService.getToken(context)
        val refererRequest = RefererRequest.getAttributionModelFromJson(
            context
        )
        val deviceIdModel = LoginDeviceIdModel(
            deviceId,
            firebaseRefreshToken,
            gcmCodev2,
            requestId,
            refererRequest
        )
        Timber.e("deviceIdModel %s", deviceIdModel)
        Timber.e(
            "LOGIN_CODE: c " +
                    " requestId = $requestId" +
                    " refererRequest = $refererRequest"
        )
        apiService.validateWithDeviceIdv1(deviceIdModel)
            .enqueue(object : Callback<LoginResponse> {
                override fun onResponse(
                    call: Call<LoginResponse>, response: Response<LoginResponse>
                ) {
                    Timber.d("onResponse: %s", response.raw())
                    if (response.isSuccessful) {
                        // The general login spinner is hidden on any 2xx response. The fast-login
                        // spinner is hidden only when a body is present.
                        binding.loginProgress.visibility = View.GONE
                        if (response.body() != null) {
                            binding.fastLoginProgress.visibility = View.GONE
                            try {
                                loginResponse(response, true)
                            } catch (_: Exception) {
                            }
                        }
                    } else {
                        // Any HTTP error drops the used code and makes fast login tappable again.
                        // A 403 also signs out to a fresh LoginActivity.
                        gcmCode = ""
                        binding.fastLoginProgress.visibility = View.GONE
                        binding.fastLoginBtn.isClickable = true
                        if (response.code() == 403) {
                            Helper.signOut(
                                this@LoginActivity,
                                LoginActivity::class.java
                            )
                        } else {
                            val errorResponse = ErrorHandler.parseError(response)
                            Toast.makeText(
                                context,
                                getString(R.string.toast_error_message) + ": " + errorResponse.reason,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    gcmCode = ""
                    binding.fastLoginProgress.visibility = View.GONE
                    binding.fastLoginBtn.isClickable = true
                    Helper.noNetworkToast(
                        this@LoginActivity, t
                    )
                }
            })
    }

    /**
     * Common end of every login: it saves the account id, token, role, the full response as JSON
     * and whether details exist in SharedPref, then navigates. withDevice is true only for the
     * device-id paths, and it stops them from going to onboarding.
     */
    private fun loginResponse(response: Response<LoginResponse>, withDevice: Boolean = false) {
        if (response.isSuccessful) {
            val loginResponse = response.body()
            if (loginResponse != null) {
                val context: Context = this
                SharedPref.setString(
                    context,
                    "ACCOUNT_ID",
                    loginResponse.id.toString()
                )
                // The role is stored as STREAMER or USER from the response's streamer flag.
                SharedPref.setString(context, "AUTH_TOKEN", loginResponse.authToken)
                SharedPref.setString(
                    context,
                    "USER_ROLE",
                    if (loginResponse.streamer) "STREAMER" else "USER"
                )
                SharedPref.setString(
                    context,
                    "LOGIN_RESPONSE",
                    Gson().toJson(loginResponse)
                )
                // USER_DETAILS_AVAILABLE is the inverse of the response's isEmpty flag.
                SharedPref.setBoolean(
                    context,
                    "USER_DETAILS_AVAILABLE",
                    !loginResponse.isEmpty
                )
                // For consumer apps, a new account sends the new_user analytics event and clears
                // two stored advertising-id strings.
                if (!isVitok && loginResponse.newUser) {
                    AnalyticsHelper.sendEvent("new_user", context, true)
                    SharedPref.setString(
                        applicationContext,
                        "ADJUST_ADVERTISEMENT_ID", ""
                    )
                    SharedPref.setString(applicationContext, "ADJUST_ADID", "")
                }
                // Runs for every successful login, with the account id as the identity and null
                // for the second argument.
                TiktokAnalyticsHelper.setTikTokIdentity(loginResponse.id.toString(), null)
                // Onboarding is chosen only for Vitok logins with an empty profile that did not
                // come from device login, after a 100 ms delay. Every other case goes to the
                // splash screen.
                if (loginResponse.isEmpty && !withDevice && isVitok) {
                    Handler(Looper.getMainLooper())
                        .postDelayed({ this.goToInputUserInfoActivity() }, 100)
                } else {
                    goToSplashScreen()
                }
                Toast.makeText(
                    context,
                    getString(R.string.toast_login_success),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // Non-2xx responses show the parsed error reason. A parse failure is only printed.
            try {
                val errorResponse = ErrorHandler.parseError(response)
                Toast.makeText(
                    this,
                    getString(R.string.toast_error_message) + ": " + errorResponse.reason,
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK removes the login screen and everything below it, so Back cannot
     * return here.
     */
    private fun goToHomeActivity() {
        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    private fun goToStreamerHomeActivity() {
        val intent =
            Intent(this@LoginActivity, StreamerHomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Before onboarding, it sets SHOW_BONUS and clears APP_ACCESS, then starts OnboardActivity in
     * a fresh task.
     */
    private fun goToInputUserInfoActivity() {
        val context: Context = this
        SharedPref.setBoolean(context, "SHOW_BONUS", true)
        SharedPref.setBoolean(context, "APP_ACCESS", false)

        val intent = Intent(context, OnboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * Sets the same two flags as goToInputUserInfoActivity before it opens the registration screen
     * in a fresh task.
     */
    private fun goRegistrationActivity() {
        val context: Context = this
        SharedPref.setBoolean(context, "SHOW_BONUS", true)
        SharedPref.setBoolean(context, "APP_ACCESS", false)

        val intent = Intent(context, UserRegistrationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * SplashActivity starts in a cleared task with a fade. finish also ends this instance
     * explicitly.
     */
    private fun goToSplashScreen() {
        val intent = Intent(this@LoginActivity, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    /**
     * Restyles the login button, dividers, the "or" text and the footer for new-UI apps. For other
     * apps it returns at once, so the layout defaults stay.
     */
    private fun showNewAppUI() {
        if (!isNewUIApp) return
        binding.appNameTv.visibility = View.VISIBLE
        binding.newAppFooterView.root.visibility = View.VISIBLE
        binding.loginBtnLl.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        binding.line1.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.white_60
            )
        )
        binding.line2.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.white_60
            )
        )

        binding.loginBtnText.setTextColor(
            ContextCompat.getColor(this, R.color.black)
        )
        ImageViewCompat.setImageTintList(
            binding.loginBtnImg,
            ContextCompat.getColorStateList(
                this, R.color.black
            )
        )

        binding.orTv.setTextColor(
            ContextCompat.getColor(this, R.color.white)
        )
    }

    /**
     * Cases, in order: Vitok without international streamers gets 10, non-Vitok in not-live mode
     * gets 10, and everything else uses maxMobileNumberLength. Replacing the filters array removes
     * any earlier length filter.
     */
    private fun setPhoneNumberLengthFilter() {
        val length =
            if (isVitok && (!internationalStreamerEnabled)) {
                10
            } else if (!isVitok && isNotLive) {
                10
            } else {
                maxMobileNumberLength
            }

        binding.customerId.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
    }

    /**
     * IN is forced to 10 and 10, whatever the country data says. Elsewhere, for example, a max of
     * 20 falls back to 17 and a min of 3 falls back to 4. With a max of 12, a min of 14 is outside
     * 4..12, so it becomes 4.
     */
    private fun setPhoneNumberLength(maxPhoneLength: Int?, minPhoneLength: Int?) {
        if (selectedCountryCode2Digit == "IN") {
            maxMobileNumberLength = 10
            minMobileNumberLength = 10
        } else {
            // The min range uses the already-clamped max, so the min can never exceed the max.
            maxMobileNumberLength = if (maxPhoneLength != null && (4..17).contains(maxPhoneLength)
            ) maxPhoneLength else 17

            minMobileNumberLength =
                if (minPhoneLength != null && (4..maxMobileNumberLength).contains(minPhoneLength)
                ) minPhoneLength else 4
        }

        Timber.d("MOBILE_NUMBER_LENGTH:  max: $maxMobileNumberLength,  min: $minMobileNumberLength")
    }

    /**
     * Clears the shared country list, closes the dialog, stops the bus subscription and releases
     * the Truecaller SDK, so no callback touches this destroyed activity.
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

    /**
     * Applies a country picked in the sheet: it updates the code label, the region, the length
     * limits and the flag. It then re-applies the length filter, so the input limit follows the
     * new country.
     */
    override fun onBottomSheetDismissed(countryListModel: CountryModel) {
        binding.countryCodeView.tvCode.text = countryListModel.dialingCode
        selectedCountryCode = countryListModel.dialingCode
        selectedCountryCode2Digit = countryListModel.code2Digit

        setPhoneNumberLength(
            countryListModel.maxMobileNumberLength,
            countryListModel.minMobileNumberLength
        )

        Glide.with(this).load(countryListModel.flagUrl).into(binding.countryCodeView.ivFlag)
        setPhoneNumberLengthFilter()
    }
}
