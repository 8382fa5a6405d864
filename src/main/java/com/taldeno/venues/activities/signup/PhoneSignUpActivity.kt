/*
 * Runs a three-step phone sign-up whose only input is an on-screen number keyboard: the mobile
 * number, then a member number if needed, then an SMS code. Each key press goes to the string
 * field for the current EntryStates value, and that field is copied into its edit text. The mobile
 * number is checked against the server once it parses as a valid AU number. Depending on the
 * reply, the activity sends the SMS at once or first asks for the member number. After the SMS is
 * sent, it scrolls to the code page and starts SMS user consent so the code can fill itself in.
 * Six code digits trigger verification, which stores the returned ids and opens PinActivity;
 * server calls run on the IO scheduler and report back on the main thread.
 */
package com.taldeno.venues.activities.signup

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.utils.MDUtil.textChanged
import com.davidmiguel.numberkeyboard.NumberKeyboardListener
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp
import com.taldeno.venues.App
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.events.AppThemeEvent
import com.taldeno.venues.extensions.children
import com.taldeno.venues.extensions.contains
import com.taldeno.venues.extensions.getStatusBarHeight
import com.taldeno.venues.extensions.setupConnectionListener
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.rest.request.SendSmsUserRequestBody
import com.taldeno.venues.rest.request.VerifyPhoneNumberRequestBody
import com.taldeno.venues.rest.request.VerifySmsSignUpRequestBody
import com.taldeno.venues.utilities.Installation
import com.taldeno.venues.utilities.dpToPixels
import com.vladan.networkchecker.NetworkLiveData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_signup_phone.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.taldeno.venues.SmsBroadcastReceiver

class PhoneSignUpActivity : BaseActivity() {

    /**
     * Decides which field numberKeyboard edits. The value only moves forward, through
     * goToAccountNumberEntry and goToSmsNumberEntry.
     */
    enum class EntryStates{
        MOBILE_NUMBER,
        ACCOUNT_NUMBER,
        SMS_CODE
    }

    /**
     * Extra keys put on the Intent that opens PinActivity after the SMS code is accepted.
     */
    companion object {
        const val SIGN_UP_MODE_KEY = "101"
        const val SMS_CODE_KEY = "102"
    }

    /**
     * Request code for the SMS consent screen; onActivityResult only handles results carrying this
     * code.
     */
    val REQ_USER_CONSENT = 1051


    val MOBILE_ERROR_MESSAGE = "Apologies, your mobile number is not on record.\nPlease see Reception Staff at Club"
    val CMSPLAYERID_ERROR_MESSAGE = "Apologies, this phone number does not match the provided membership number. Please see Reception Staff at Club"
    val SMSCODE_ERROR_MESSAGE = "Sorry, the SMS code was incorrect, please try again"
    /**
     * The verify button is shown, and its click acts, only once cmsPlayerId has at least this many
     * digits.
     */
    val CMSPLAYERID_MIN_LENGTH = 2

    /**
     * Held as a field because onCreate detaches this view from the layout, so findViewById on the
     * activity can no longer reach it; the show and hide methods attach and detach this same
     * instance.
     */
    private lateinit var llStatusMessageContainerView: ViewGroup

    private val networkLiveData = NetworkLiveData.get()

    private val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    /**
     * Starts at MOBILE_NUMBER; keypad handlers branch on it.
     */
    private var currentEntryState: EntryStates = EntryStates.MOBILE_NUMBER

    override fun getLayoutResource(): Int = R.layout.activity_signup_phone

    /**
     * Typed digits plus any spaces inserted for display; this string is the source of truth and
     * the edit text is overwritten from it after each key.
     */
    private var mobileNumber: String = ""
    /**
     * E.164 form saved by doVerifyPhoneNumberRequest; the SMS request sends this, not
     * mobileNumber.
     */
    private var formattedMobileNumber: String = ""
    /**
     * Stays empty when the mobile number is unique, so the SMS request then carries an empty
     * member number.
     */
    private var cmsPlayerId: String = ""
    /**
     * Read by the smsCodeEntryView text listener, so it must be updated before that view's text is
     * set.
     */
    private var smsCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout extends under the status bar, so the logo's top margin is set to the status
        // bar height further down.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN


        Installation.generateNewId(App.get.applicationContext)

        App.activityComponent.inject(this)

        // Each page is as wide as the device, so scrolling hsvSignUpStep by multiples of
        // UserPref.deviceWidth lands on a page boundary.
        children(hsvPageContainer).forEach {
            it.layoutParams.width = UserPref.deviceWidth
        }

        setupVenueColorTheme()

        val iconPhone = IconicsDrawable(this, FontAwesome.Icon.faw_phone).apply {
            colorInt = Color.BLACK
            sizeDp = 24
        }

        etPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(iconPhone, null, null, null)
        etPhoneNumber.compoundDrawablePadding = dpToPixels(12)


        val iconCardId = IconicsDrawable(this, FontAwesome.Icon.faw_address_card).apply {
            colorInt = Color.BLACK
            sizeDp = 24
        }

        etCmsPlayerId.setCompoundDrawablesRelativeWithIntrinsicBounds(iconCardId, null, null, null)
        etCmsPlayerId.compoundDrawablePadding = dpToPixels(12)

        // Pushes the logo below the status bar, which the fullscreen layout flags would otherwise
        // draw over it.
        signUpLogo.layoutParams = signUpLogo.layoutParams.apply {
            this as ViewGroup.MarginLayoutParams
            topMargin = this@PhoneSignUpActivity.getStatusBarHeight()
        }

        // Looked up before removal; it stays detached until showLoadingMessage or showErrorMessage
        // adds it back.
        llStatusMessageContainerView = findViewById(R.id.llStatusMessageContainer)
        clSignUpContainer.removeView(llStatusMessageContainerView)
        tvMobileSignUp.text = "Sign in using your mobile number registered\nwith Example Club"

        // input only comes from the number keyboard
        etPhoneNumber.setOnTouchListener { v, event -> true }
        etCmsPlayerId.setOnTouchListener { v, event -> true }


        // The path taken when the mobile number matched more than one record; the SMS request then
        // carries the typed member number.
        btnVerifyCmsPlayerId.setOnClickListener {
            if (cmsPlayerId.length >= CMSPLAYERID_MIN_LENGTH) {
                showLoadingMessage("Checking Member Number")
                doSendSmsSignUpRequest()
            }
        }


        // Fires on every setText, from keypad input and from the consent autofill alike. It sends
        // the smsCode field rather than the text, so at exactly six characters that field already
        // holds the same code.
        smsCodeEntryView.textChanged {
            if (it.length == 6) {
                // send api request to the server to verify the sms code
                doVerifySmsSignUpRequest(smsCode)
            }
        }


        // route keypad input to the current entry step
        numberKeyboard.setListener(object : NumberKeyboardListener {
            override fun onNumberClicked(number: Int) {

                println("XXX num clicked: $number")

                hideStatusMessageViews()


                // For numbers starting with 04, a space follows the 4th and 8th characters, so
                // typing 0412345678 shows "0412 345 678". For numbers starting with 61, a space
                // follows the 5th and 9th, giving "61412 345 678".
                when (currentEntryState) {
                    EntryStates.MOBILE_NUMBER -> {

                        if (!etPhoneNumber.isFocused) etPhoneNumber.requestFocus()

                        mobileNumber += number.toString()

                        etPhoneNumber.setText(mobileNumber)
                        etPhoneNumber.setSelection(mobileNumber.length)

                        if (mobileNumber.startsWith("04")) {
                            if (mobileNumber.length == 4 || mobileNumber.length == 8) {
                                mobileNumber += " "
                                etPhoneNumber.setText(mobileNumber)
                                etPhoneNumber.setSelection(mobileNumber.length)
                            }
                        }
                        else if (mobileNumber.startsWith("61")) {
                            if (mobileNumber.length == 5 || mobileNumber.length == 9) {
                                mobileNumber += " "
                                etPhoneNumber.setText(mobileNumber)
                                etPhoneNumber.setSelection(mobileNumber.length)
                            }
                        }


                        //Do the validation...

                        try {
                            // Parsing ignores the spaces, so "0412 345 678" yields +61412345678 in
                            // E.164. There is no submit key: the request goes out on the keystroke
                            // that first makes the number valid.
                            val phone: Phonenumber.PhoneNumber = phoneUtil.parse(mobileNumber, "AU")

                            val formattedNumber: String = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164)

                            val isValid = phoneUtil.isValidNumberForRegion(phone, "AU")

                            if (isValid) {
                                // check if the number is in the cms
                                doVerifyPhoneNumberRequest(formattedNumber)
                            }

                        } catch (e: NumberParseException) {
                            // not parseable yet, wait for more digits
                        }


                    }
                    // Every digit is appended; the verify button appears at the minimum length and
                    // sends nothing by itself.
                    EntryStates.ACCOUNT_NUMBER -> {

                        if (!etCmsPlayerId.isFocused) etCmsPlayerId.requestFocus()

                        cmsPlayerId += number.toString()

                        etCmsPlayerId.setText(cmsPlayerId)
                        etCmsPlayerId.setSelection(cmsPlayerId.length)

                        if (cmsPlayerId.length >= CMSPLAYERID_MIN_LENGTH) {
                            btnVerifyCmsPlayerId.visibility = View.VISIBLE
                        } else {
                            btnVerifyCmsPlayerId.visibility = View.INVISIBLE
                        }
                    }
                    // Appending here and then setting the text lets the sixth digit trigger
                    // verification through the text listener.
                    EntryStates.SMS_CODE -> {
                        smsCode += number.toString()
                        smsCodeEntryView.setText(smsCode)
                    }
                }
            }

            // Right aux key deletes one character from the current field, and the status banner is
            // cleared first.
            override fun onRightAuxButtonClicked() {

                hideStatusMessageViews()

                when (currentEntryState) {
                    EntryStates.MOBILE_NUMBER -> {

                        if (!etPhoneNumber.isFocused) etPhoneNumber.requestFocus()

                        // check for formatted number
                        if (mobileNumber.takeLast(1) == " ") {
                            mobileNumber = mobileNumber.dropLast(2)
                        } else {
                            mobileNumber = mobileNumber.dropLast(1)
                        }

                        etPhoneNumber.setText(mobileNumber)
                        etPhoneNumber.setSelection(mobileNumber.length)

                        if (mobileNumber.isEmpty()) etPhoneNumber.clearFocus()
                    }
                    // Dropping below the minimum hides the verify button again; nothing shows it
                    // here, because deleting can only shorten the field.
                    EntryStates.ACCOUNT_NUMBER -> {

                        if (!etCmsPlayerId.isFocused) etCmsPlayerId.requestFocus()

                        cmsPlayerId = cmsPlayerId.dropLast(1)

                        etCmsPlayerId.setText(cmsPlayerId)
                        etCmsPlayerId.setSelection(cmsPlayerId.length)

                        if (cmsPlayerId.length < CMSPLAYERID_MIN_LENGTH) {
                            btnVerifyCmsPlayerId.visibility = View.INVISIBLE
                        }

                        if (cmsPlayerId.isEmpty()) etCmsPlayerId.clearFocus()
                    }
                    // A code rejected by the server stays in smsCode, so the user removes digits
                    // here before retyping. Retyping to six again triggers a new verification.
                    EntryStates.SMS_CODE -> {

                        if (!smsCodeEntryView.isFocused) smsCodeEntryView.requestFocus()

                        smsCode = smsCode.dropLast(1)

                        smsCodeEntryView.setText(smsCode)
                        smsCodeEntryView.setSelection(smsCode.length)

                        if (smsCode.isEmpty()) smsCodeEntryView.clearFocus()
                    }
                }
            }

            // Left aux key does nothing in any step.
            override fun onLeftAuxButtonClicked() {

            }
        })


        // set up the connection banners once the layout is ready

        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                setupConnectionListener(
                    this@PhoneSignUpActivity,
                    networkLiveData,
                    connectionTopContainer,
                    connectionMiddleContainer
                )
            }
        })

        setupConnectionMessageRemoteValues()
    }


    /**
     * Tints the loading spinner, loading text and SMS code view with the venue status colour
     * resource.
     */
    fun setupVenueColorTheme() {

        val venuePrimaryColor = ContextCompat.getColor(this, R.color.venue_status_color)

        prog2.indeterminateDrawable.setColorFilter(venuePrimaryColor, PorterDuff.Mode.SRC_IN)
        tvLoadingView.setTextColor(venuePrimaryColor)

        smsCodeEntryView.setTextColor(venuePrimaryColor)
        smsCodeEntryView.setLineColor(venuePrimaryColor)

    }

    /**
     * Fills the top and middle connection banner texts from VenueConfigPref.
     */
    fun setupConnectionMessageRemoteValues() {
        (findViewById<TextView>(R.id.topBannerMessage)).text = VenueConfigPref.topBannerMessage
        (findViewById<TextView>(R.id.networkConfigHeader)).text = VenueConfigPref.middleBannerHeader
        (findViewById<TextView>(R.id.networkConfigMessage)).text = VenueConfigPref.middleBannerMessage

    }

    /**
     * Runs on the main thread and re-applies the same banner texts as
     * setupConnectionMessageRemoteValues after an AppThemeEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN )
    fun onMessageEvent(event: AppThemeEvent) {

        // activity theme has changed.  Update banner texts
        (findViewById<TextView>(R.id.topBannerMessage)).text = VenueConfigPref.topBannerMessage
        (findViewById<TextView>(R.id.networkConfigHeader)).text = VenueConfigPref.middleBannerHeader
        (findViewById<TextView>(R.id.networkConfigMessage)).text = VenueConfigPref.middleBannerMessage

    }




    /**
     * A null sender asks Play services for consent on the next matching SMS from any number. The
     * receiver registered next is what gets the consent intent.
     */
    private fun startSmsUserConsent() {
        val client = SmsRetriever.getClient(this)
        // no sender filter
        client.startSmsUserConsent(null)
        registerToSmsBroadcastReceiver()
    }

    private var smsBroadcastReceiver: SmsBroadcastReceiver? = null

    private fun registerToSmsBroadcastReceiver() {
        // Each time goToSmsNumberEntry runs, the receiver before is replaced by a new one.
        smsBroadcastReceiver?.let { unregisterReceiver(it) }
        // The field keeps the latest receiver so a later call or onDestroy can unregister it.
        val smsBroadcastReceiver = SmsBroadcastReceiver()
        this.smsBroadcastReceiver = smsBroadcastReceiver
        smsBroadcastReceiver.smsBroadcastReceiverListener = object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {

            // Launches the system consent screen; the chosen message comes back in
            // onActivityResult under REQ_USER_CONSENT.
            override fun onSuccess(intent: Intent?) {
                intent?.let { startActivityForResult(it, REQ_USER_CONSENT) }
            }

            // Nothing happens on failure, so the code must then be typed on the keypad.
            override fun onFailure() {
            }
        }
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Only a sender holding Play services' SEND permission can hand over a consent intent.
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    /**
     * Unregisters the last receiver before the activity is destroyed; earlier ones were already
     * unregistered when they were replaced.
     */
    override fun onDestroy() {
        smsBroadcastReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_USER_CONSENT) {
            // A declined consent or missing data leaves the code field untouched.
            if ((resultCode == Activity.RESULT_OK) && data != null) {
                // full message text; the code is extracted with a regex
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)

                if (message != null) {
                    // The empty alternative means group(0) is just the first run of six digits:
                    // "Your code is 123456" gives "123456". A longer digit run yields its first
                    // six.
                    val pattern = Pattern.compile("(|^)\\d{6}")
                    val matcher = pattern.matcher(message)

                    if (matcher.find()) {
                        matcher.group(0)?.let {
                            // smsCode is set before setText so the text listener, seeing six
                            // characters, verifies this same code.
                            smsCode = it
                            smsCodeEntryView.setText(it)
                        }
                    }
                }

            }
        }
    }
    /**
     * Loading and error views overlap and are switched by alpha. The container is added back at
     * index 2 only when absent, because adding a view that already has a parent throws.
     */
    fun showLoadingMessage(message: String) {
        llStatusMessageContainerView.findViewById<LinearLayout>(R.id.llErrorView).alpha = 0f

        llStatusMessageContainerView.findViewById<LinearLayout>(R.id.llLoadingView).alpha = 1f

        llStatusMessageContainerView.findViewById<LinearLayout>(
            R.id.llLoadingView
        ).findViewById<TextView>(R.id.tvLoadingView).text = message

        if (!clSignUpContainer.contains(llStatusMessageContainerView)) clSignUpContainer.addView(
            llStatusMessageContainerView,
            2
        )

    }

    /**
     * Same attach logic as showLoadingMessage, with the error view visible instead.
     */
    fun showErrorMessage(message: String) {
        llStatusMessageContainerView.findViewById<LinearLayout>(R.id.llErrorView).alpha = 1f
        llStatusMessageContainerView.findViewById<LinearLayout>(R.id.llLoadingView).alpha = 0f

        llStatusMessageContainerView.findViewById<LinearLayout>(
            R.id.llErrorView
        ).findViewById<TextView>(R.id.tvErrorView).text = message

        if (!clSignUpContainer.contains(llStatusMessageContainerView)) clSignUpContainer.addView(
            llStatusMessageContainerView,
            2
        )

    }

    /**
     * Called on every key press, so any banner disappears as soon as the user types or deletes.
     */
    fun hideStatusMessageViews() {
        llStatusMessageContainerView.findViewById<LinearLayout>(R.id.llErrorView).alpha = 0f
        llStatusMessageContainerView.findViewById<LinearLayout>(R.id.llLoadingView).alpha = 0f

        if (clSignUpContainer.contains(llStatusMessageContainerView)) clSignUpContainer.removeView(
            llStatusMessageContainerView
        )
    }

    /**
     * Smooth-scrolls to page 1; keys from now on edit cmsPlayerId.
     */
    fun goToAccountNumberEntry() {
        currentEntryState = EntryStates.ACCOUNT_NUMBER
        hsvSignUpStep.smoothScrollTo(UserPref.deviceWidth * 1, 0)
    }

    /**
     * The immediate jump to page 2 means only the last slide, from page 2 to page 3, is animated.
     * The state changes first so keys go to smsCode.
     */
    fun goToSmsNumberEntry() {
        currentEntryState = EntryStates.SMS_CODE

        hsvSignUpStep.scrollTo(UserPref.deviceWidth * 2, 0)
        hsvSignUpStep.smoothScrollTo(UserPref.deviceWidth * 3, 0)


        //start listen for sms:
        startSmsUserConsent()
    }

    /**
     * The blocking Retrofit call runs on the IO scheduler and its result is handled on the main
     * thread. A found and unique number sends the SMS at once; found but not unique asks for the
     * member number. Not found shows MOBILE_ERROR_MESSAGE; a non-2xx reply or a thrown error shows
     * the connection message.
     */
    fun doVerifyPhoneNumberRequest(phoneNumber: String) {

        showLoadingMessage("Checking Mobile Number")
        // The SMS request sends the number in the form verified here.
        formattedMobileNumber = phoneNumber

        val call = peService.signupVerifyMobileNumber(
            VerifyPhoneNumberRequestBody(
                phoneNumber,
                BuildConfig.venueId
            )
        )

        val observableCall =
            Observable.fromCallable { call.execute() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        observableCall.subscribe(
            { response ->
                if (response.isSuccessful) {
                    println("XXX found: ${response.body()?.foundNumber} unique: ${response.body()?.isUnique}")

                    if (response.body()?.foundNumber == true) {

                        hideStatusMessageViews()

                        if (response.body()?.isUnique == true) {
                            // send sms for user creation

                            doSendSmsSignUpRequest()

                        } else {
                            // ask for the member number
                            goToAccountNumberEntry()
                        }

                    } else {

                        showErrorMessage(MOBILE_ERROR_MESSAGE)
                    }
                } else {
                    showErrorMessage("Error... Can't connect to server, please try again later")
                }

            }, {
                showErrorMessage("Error... Can't connect to server, please try again later")
            }
        )
    }

    /**
     * No loading message is shown here on the unique-number path, because
     * doVerifyPhoneNumberRequest has just hidden the banner. A 200 reply moves to the SMS code
     * page and a 204 reply means the member number did not match. Any other 2xx code only clears
     * the banner.
     */
    fun doSendSmsSignUpRequest() {
        val call = peService.signupSendSms(
            SendSmsUserRequestBody(
                formattedMobileNumber,
                BuildConfig.venueId,
                cmsPlayerId
            )
        )

        val observableCall =
            Observable.fromCallable { call.execute() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        observableCall.subscribe(
            { response ->
                if (response.isSuccessful) {

                    hideStatusMessageViews()

                    if (response.code() == 200) {
                        goToSmsNumberEntry()
                    } else if (response.code() == 204) { // member number does not match
                        showErrorMessage(CMSPLAYERID_ERROR_MESSAGE)
                    }
                } else {
                    println("YYY response not success")
                    showErrorMessage("Error... Can't connect to server, please try again later")
                }

            }, {
                showErrorMessage("Error... Can't connect to server, please try again later")
            }
        )
    }

    /**
     * A 200 reply carries the user and verification ids; a 204 reply means the code was wrong and
     * shows SMSCODE_ERROR_MESSAGE.
     */
    fun doVerifySmsSignUpRequest(code: String) {
        val call = peService.signupVerifySms(
            VerifySmsSignUpRequestBody(
                code,
                BuildConfig.venueId
            )
        )

        val observableCall =
            Observable.fromCallable { call.execute() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        observableCall.subscribe(
            { response ->
                if (response.isSuccessful) {

                    if (response.code() == 200) {

                        // save the userId and verificationId
                        UserPref.apply {
                            // Both ids go into one bulk edit. A missing id cancels the edit and
                            // rethrows, so neither id is committed and PinActivity is not started.
                            beginBulkEdit()
                            try {
                                userId = response.body()!!.userId!!
                                verificationId = response.body()!!.verificationId!!
                            }
                            catch(e: Exception) {
                                cancelBulkEdit()
                                throw e
                            }
                            commitBulkEdit()
                        }


                        // goto pin entry
                        val i = Intent(this@PhoneSignUpActivity, PinActivity::class.java)

                        // Tells PinActivity it is in sign-up mode and passes along the verified
                        // code.
                        i.putExtra(SIGN_UP_MODE_KEY, true)
                        i.putExtra(SMS_CODE_KEY, code)

                        startActivity(i)
                        // Finishing removes this activity from the back stack, so back from
                        // PinActivity does not return to sign-up.
                        this@PhoneSignUpActivity.finish()
                    } else if (response.code() == 204) { // wrong sms code
                        showErrorMessage(SMSCODE_ERROR_MESSAGE)
                    }
                } else {
                    showErrorMessage("Error... Can't connect to server, please try again later")
                }

            }, {
                showErrorMessage("Error... Can't connect to server, please try again later")
            }
        )
    }

    /**
     * Returns true for this activity, whose onMessageEvent is annotated to receive AppThemeEvent.
     */
    override fun shouldSubscribeEventBus(): Boolean {
        return true
    }
}
