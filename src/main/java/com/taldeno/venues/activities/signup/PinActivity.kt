/*
 * Runs the member PIN screen, where four digits typed on a number keyboard either finish an SMS
 * sign-up or log an existing member in. In onCreate, the intent extras pick the mode, venue texts
 * and colours come from VenueConfigPref, and the keyboard, entry listener and entrance animation
 * are wired up. When the entry reaches four characters, a blocking Retrofit call runs on an Rx io
 * thread and its result is handled on the main thread. A success writes the member's profile into
 * UserPref in one bulk block, records today's login in PinEntryPref, and replaces the task with
 * MainActivity. Biometric login reuses the saved PIN: a successful prompt writes it back into the
 * entry view, which triggers the same login path.
 */
package com.taldeno.venues.activities.signup

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.utils.MDUtil.textChanged
import com.chibatching.kotpref.bulk
import com.davidmiguel.numberkeyboard.NumberKeyboardListener
import com.taldeno.venues.App
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.events.AppThemeEvent
import com.taldeno.venues.events.UnsuccessfulNetworkRequestEvent
import com.taldeno.venues.extensions.setupConnectionListener
import com.taldeno.venues.jobs.GetVenueThemeJob
import com.taldeno.venues.preferences.PinEntryPref
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.rest.request.CompleteSignUpRequestBody
import com.taldeno.venues.rest.request.LoginBody
import com.vladan.networkchecker.NetworkLiveData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.Executor

import kotlinx.android.synthetic.main.activity_pin.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PinActivity: BaseActivity() {

    /**
     * Chosen once in onCreate from the intent; true sends the completed PIN to the
     * sign-up-complete request and false sends it to the login request.
     */
    var AUTH_IS_SIGN_UP_MODE = false
    /**
     * Read only in sign-up mode; doCompleteSmsSignUpRequest unwraps it with !!, so that request
     * needs the extra to have been present.
     */
    var smsCode: String? = null
    private val networkLiveData = NetworkLiveData.get()
    /**
     * Digits typed on the on-screen keyboard, mirrored into pinCodeEntryView after every change;
     * cleared by resetPinDisplayView.
     */
    var pinCodeString = ""

    var BIOMETRIC_REQUEST_CODE = 1002

    /**
     * These three are assigned only in the BIOMETRIC_SUCCESS branch of showBiometricAndroidDialog,
     * so they must not be read before that branch has run.
     */
    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        // extras is force-unwrapped, so starting this activity without any extras throws here.
        AUTH_IS_SIGN_UP_MODE = intent.extras!!.getBoolean(PhoneSignUpActivity.SIGN_UP_MODE_KEY, false)

        val shouldFinishAll = intent.extras!!.getBoolean("FINISH_ALL", false)
        if (shouldFinishAll) finishAffinity()

        if (AUTH_IS_SIGN_UP_MODE) {
            smsCode = intent.extras!!.getString(PhoneSignUpActivity.SMS_CODE_KEY, null)
            tvEnterPin.text = "Enter your Member Pin Code\nto Complete Sign Up"
        }

        loginHelperText.text = VenueConfigPref.loginPageBottomText

        // The job runs in the background; the AppThemeEvent handler below reapplies the venue
        // texts that are set from preferences in this method.
        jobManager.addJobInBackground(GetVenueThemeJob())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.exitTransition = null
        }


        setupVenueColorTheme()
        setupPinEntryListeners()
        setupRootViewAnimations()

        // The biometric aux button starts hidden, and processBiometricsState is the only code here
        // that can show it.
        numberKeyboard.hideLeftAuxButton()
        if (VenueConfigPref.enableBiometrics) processBiometricsState()

        setupConnectionMessageRemoteValues()
    }


    fun setupConnectionMessageRemoteValues() {
        topBannerMessage.text = VenueConfigPref.topBannerMessage
        networkConfigHeader.text = VenueConfigPref.middleBannerHeader
        networkConfigMessage.text = VenueConfigPref.middleBannerMessage
    }



    /**
     * Fade-in length in milliseconds; it is also added to the banner's hold time so that the
     * visible period is not shortened by the fade.
     */
    val appearDuration: Long = 500
    /**
     * True from the start of the fade-in until the fade-out's end action, so overlapping failure
     * events do not restart the banner.
     */
    var inAnimation = false
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UnsuccessfulNetworkRequestEvent) {

        println("YYYY: UnsuccessfulNetworkRequestEvent PIN ACTIVITY")

        // On the main thread, so a second event sees the flag the first one set.
        CoroutineScope(Dispatchers.Main).launch {

            if(inAnimation) { return@launch }

            withContext(Dispatchers.Main) {
                connectionMiddleContainer.alpha = 0f
                connectionMiddleContainer.visibility = View.VISIBLE
                val animation = connectionMiddleContainer.animate().alpha(1f)
                animation.duration = appearDuration
                animation.interpolator = AccelerateDecelerateInterpolator()
                inAnimation = true
                animation.start()
            }

            // The wait covers the fade-in plus the configured hold. For example, a
            // middleBannerDuration of 3000 gives a 3500 ms delay, so the banner stays fully opaque
            // for about 3000 ms before it fades out.
            delay(VenueConfigPref.middleBannerDuration + appearDuration)

            withContext(Dispatchers.Main) {
                val animation = connectionMiddleContainer.animate().alpha(0f)
                animation.duration = 500
                animation.interpolator = AccelerateDecelerateInterpolator()
                // The flag is cleared only after the fade-out finishes, so a new event during the
                // fade-out is ignored as well.
                animation.withEndAction {
                    connectionMiddleContainer.visibility = View.GONE
                    inAnimation = false
                }
                animation.start()
            }
        }
    }

    /**
     * Tints the progress spinner and the PIN entry's text and underline with the venue colour
     * resource.
     */
    fun setupVenueColorTheme(){
        val venueColor = ContextCompat.getColor(this, R.color.venue_color)

        val progress = progressBar.indeterminateDrawable
        progress.setColorFilter(venueColor, PorterDuff.Mode.SRC_IN)

        pinCodeEntryView.setTextColor(venueColor)
        pinCodeEntryView.setLineColor(venueColor)
    }

    fun setupRootViewAnimations() {

        // Waits for the first layout so that contentContainer.y holds its real position before the
        // offset is computed.
        contentContainer.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The global layout callback fires on every layout pass, so it removes itself at
                // once to run the entrance animation only one time.
                contentContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                setupConnectionListener(this@PinActivity, networkLiveData, connectionTopContainer, connectionMiddleContainer)

                // The container starts 30% of its top offset above its place. For example, y = 400
                // gives a starting translationY of -120, which then slides back to 0 over 1000 ms.
                val translationY = (-contentContainer.y * 0.3f)
                contentContainer.translationY = translationY
                contentContainer.animate().alpha(1f).duration = 300
                contentContainer.animate().translationY(0f)!!.duration = 1000
                rlPinView.animate().alpha(1f)!!.duration = 2000
                splashImage.animate().alpha(1f)!!.duration = 1_000

            }
        })
    }

    fun setupPinEntryListeners(){

        // The request fires only at exactly four characters. A fifth digit makes the length 5 and
        // sends nothing, and the entry stays blocked behind the spinner until a reply or error
        // calls resetPinDisplayView.
        pinCodeEntryView.textChanged { text ->
            if (text.length == 4) {

                // Swaps the keypad for the spinner while the network call is in flight.
                runOnUiThread {
                    progressBar.visibility = View.VISIBLE
                    rlPinView.visibility = View.INVISIBLE
                }

                if (AUTH_IS_SIGN_UP_MODE) {
                    doCompleteSmsSignUpRequest(text.toString())
                } else {
                    doUserLoginRequest(text.toString())
                }
            }
        }

        numberKeyboard.setListener(object : NumberKeyboardListener {
            override fun onLeftAuxButtonClicked() {
                // The button is hidden unless biometrics are enabled, but the check guards the
                // click path on its own as well.
                if (!VenueConfigPref.enableBiometrics) return

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Three cases. An opted-in member goes straight to the system prompt; a member
                    // with a saved four-digit PIN who has not opted in is first asked to enable
                    // it; anyone else is told to log in once so that a PIN gets stored.
                    if (UserPref.didOptInBiometrics){
                        showBiometricAndroidDialog()
                    } else if (UserPref.biometricsUserPinCode.length == 4) {
                        promptBiometricLoginDialog()
                    } else {
                        Toast.makeText(applicationContext, "Need to login once first to have the PIN Saved", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(applicationContext, "This device does not support Biometric Login, please update your Android version.", Toast.LENGTH_LONG).show()
                }
            }

            override fun onNumberClicked(number: Int) {
                pinCodeString = pinCodeString + number
                pinCodeEntryView.setText(pinCodeString)
            }

            override fun onRightAuxButtonClicked() {
                // Backspace on an empty string is ignored; otherwise the last digit is dropped and
                // the entry view is updated to match.
                if (pinCodeString.isNotEmpty()) {
                    pinCodeString = pinCodeString.dropLast(1)
                    pinCodeEntryView.setText(pinCodeString)
                }
            }
        })
    }


    /**
     * Shows the aux button only on API 30 or higher, in login mode, with a saved four-digit PIN,
     * and when showBiometricsButton allows it. Every other combination hides it.
     */
    fun processBiometricsState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!AUTH_IS_SIGN_UP_MODE && UserPref.biometricsUserPinCode.length == 4) {

                if (showBiometricsButton()){
                    numberKeyboard.showLeftAuxButton()
                } else {
                    numberKeyboard.hideLeftAuxButton()
                }

            } else {
                numberKeyboard.hideLeftAuxButton()
            }
        } else {
            numberKeyboard.hideLeftAuxButton()
        }

        // Runs in either mode and on any API level. An opted-in member is prompted as soon as the
        // screen opens, without pressing the button.
        if (UserPref.didOptInBiometrics) {
            showBiometricAndroidDialog()
        }
    }


    /**
     * Restores the screen to an empty, editable PIN pad; every failure path in the two request
     * methods ends here.
     */
    fun resetPinDisplayView() {
        pinCodeString = ""
        pinCodeEntryView.setText(null)
        progressBar.visibility = View.GONE
        rlPinView.visibility = View.VISIBLE
    }


    /**
     * Reapplies the bottom helper text and the top and middle banner texts from VenueConfigPref,
     * the same values onCreate and setupConnectionMessageRemoteValues set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AppThemeEvent) {
        loginHelperText.text = VenueConfigPref.loginPageBottomText

        topBannerMessage.text = VenueConfigPref.topBannerMessage
        networkConfigHeader.text = VenueConfigPref.middleBannerHeader
        networkConfigMessage.text = VenueConfigPref.middleBannerMessage
    }



    fun doUserLoginRequest(pinCode: String){

        val call = peService.userLogin(UserPref.userId, LoginBody(pinCode = pinCode))
        // execute() blocks, so it is wrapped in fromCallable and run on the io scheduler; the
        // handlers below run on the main thread and can touch views.
        Observable.fromCallable { call.execute() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code() == 200) {
                    // A 200 is treated as carrying a body. Any null among the !!-unwrapped fields
                    // below throws inside the success handler, and that throw is routed by RxJava
                    // to the error handler, which resets the pad.
                    val loginResponse = response.body()!!
                    if (response.isSuccessful && loginResponse.user != null) {

                        val user = loginResponse.user!!
                        // All profile fields are written in one bulk block. The typed PIN is saved
                        // as biometricsUserPinCode, which enables biometric login later.
                        UserPref.bulk {
                            isSignedUp = true
                            biometricsUserPinCode = pinCode
                            authToken = response.body()!!.authToken!!
                            userId = user.userId!!
                            playerAccountNum = user.playerAccountNum!!
                            digitalMemberCard = user.digitalMemberCard!!
                            cmsplayerId = user.cmsplayerId!!
                            firstName = user.firstName!!
                            lastName = user.lastName!!
                            totalPoints = user.totalPoints!!
                            pointsToQualify = user.pointsToQualify!!
                            nextTierPointLevel = user.nextTierPointLevel!!
                            tierLevel = user.tierLevel!!
                            tierLevelText = user.tierLevelText!!
                            nextTierLevel = user.nextTierLevel!!
                            nextTierLevelText = user.nextTierLevelText!!
                            currentPointBalance = user.currentPointBalance!!.toFloat()
                            currentPointBalanceDollars = user.currentPointBalanceDollars!!.toFloat()
                            timeLastUpdated = user.timeLastUpdated!!
                            memberS3ImageFileName = user.memberS3ImageFileName
                            // The two membership timestamps may be absent in the response and are
                            // stored as 0L in that case.
                            memberExpirationTimeMillis =
                                user.memberExpirationTimeMillis
                                    ?: 0L
                            memberSinceTimeMillis = user.memberSinceTimeMillis
                                ?: 0L
                        }

                        if (response.code() == 200) {
                            progressBar.visibility = View.GONE
                            // The login is recorded before MainActivity starts, because
                            // startMainActivity finishes this activity.
                            setUserLogin()
                            startMainActivity()
                        } else {
                            resetPinDisplayView()
                            Toast.makeText(applicationContext, "Incorrect PIN Code, Please try again", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        progressBar.visibility = View.GONE
                        rlPinView.visibility = View.VISIBLE
                        Toast.makeText(applicationContext, "Incorrect PIN , Please try again", Toast.LENGTH_LONG).show()
                        resetPinDisplayView()
                    }
                } else {
                    // Any non-200 status is reported as a wrong PIN. Transport failures go to the
                    // error handler instead, which resets the pad without a toast.
                    Toast.makeText(applicationContext, "Incorrect PIN , Please try again", Toast.LENGTH_LONG).show()
                    resetPinDisplayView()
                }
            }, { e ->
                resetPinDisplayView()
                println(e.localizedMessage)
            })
    }


    /**
     * Offers to turn on biometric login after a PIN has been proven. "Enable" opens the system
     * prompt, whose success handler then marks the opt-in.
     */
    private fun promptBiometricLoginDialog() {
        val builder = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
        builder.setTitle("Set Using Biometrics")
        builder.setMessage("Would you like to set up logging into the application using your phones biometrics? This will making logging in much faster next time.")

        // In sign-up mode the account is already complete, so cancelling continues into the app;
        // in login mode it only closes the dialog and leaves the PIN pad usable.
        builder.setNegativeButton("Cancel") { dialog, which ->
            if (AUTH_IS_SIGN_UP_MODE) {
                startMainActivity()
            } else {
                dialog.dismiss()
            }
        }
        builder.setPositiveButton("Enable") { dialog, which ->
            showBiometricAndroidDialog()
        }
        // Not cancelable, so the member must pick one of the two buttons to leave the dialog.
        builder.setCancelable(false)
        builder.show()
    }


    /**
     * True when strong biometrics are usable or the hardware exists but nothing is enrolled. In
     * the second case, pressing the button leads to the enrollment toast in
     * showBiometricAndroidDialog.
     */
    private fun showBiometricsButton(): Boolean {
        var canShow = false
        if (BiometricManager.from(this).canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS || BiometricManager.from(this).canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            canShow = true
        }
        return canShow
    }

    private fun showBiometricAndroidDialog() {
        //Triggers the Biometrics
        when (BiometricManager.from(this).canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
            // Only this branch builds and shows a prompt. Results other than the four listed, such
            // as an unknown status, show nothing at all.
            BiometricManager.BIOMETRIC_SUCCESS -> {
                // The main executor makes the authentication callbacks run on the UI thread, where
                // they change views and start activities.
                executor = ContextCompat.getMainExecutor(this)
                biometricPrompt = BiometricPrompt(this, executor, object: BiometricPrompt.AuthenticationCallback() {

                    // This also runs when the member taps the prompt's Cancel button, which the
                    // library reports as an authentication error.
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        Toast.makeText(applicationContext, "Biometric Login Error.. Please try again", Toast.LENGTH_SHORT).show()
                        // Sign-up is already complete, so the member goes on without biometrics.
                        if (AUTH_IS_SIGN_UP_MODE) startMainActivity()
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        super.onAuthenticationSucceeded(result)
                        if (UserPref.didOptInBiometrics) {
                            // The four digits fire the entry's text listener, which logs in.
                            pinCodeEntryView.setText(UserPref.biometricsUserPinCode)
                        } else {
                            // First successful scan after a PIN login or sign-up: it only records
                            // the opt-in, since the member is already authenticated, and moves on
                            // to MainActivity.
                            UserPref.bulk {
                                didOptInBiometrics = true
                            }
                            startMainActivity()
                        }
                    }

                    // Called for a rejected scan while the prompt stays open, so the member can
                    // try again without any change of state here.
                    override fun onAuthenticationFailed() {
                        super.onAuthenticationFailed()
                        Toast.makeText(applicationContext, "Biometric Login Error.. Please try again", Toast.LENGTH_SHORT).show()
                    }
                })

                // Only BIOMETRIC_STRONG is allowed, which matches the capability checked above.
                // Without device credentials, the negative button text is required by the builder.
                promptInfo = BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Biometric login for my app")
                    .setSubtitle("Log in using your biometric credential")
                    .setNegativeButtonText("Cancel")
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .build()

                biometricPrompt.authenticate(promptInfo)
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                Toast.makeText(applicationContext, "This Android device does not support Biometric Login.", Toast.LENGTH_LONG).show()
            }
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                Toast.makeText(applicationContext, "This Android device does not support Biometric Login.", Toast.LENGTH_LONG).show()
            }
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                Toast.makeText(applicationContext, "Please setup your biometric login on your Android Phone, before trying to use it within this application.", Toast.LENGTH_LONG).show()

            }
        }
    }




    fun doCompleteSmsSignUpRequest(pinCode: String) {
        // Sends the venue id from BuildConfig, the stored verification id, the SMS code passed in
        // the intent and the new PIN in one request body.
        val call = peService.signupComplete(UserPref.userId, CompleteSignUpRequestBody(BuildConfig.venueId, UserPref.verificationId, smsCode!!, pinCode, "GCM"))
        Observable.fromCallable { call.execute() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code() == 200) {
                    val loginResponse = response.body()!!
                    if (response.isSuccessful && loginResponse.user != null) {

                        val user = response.body()!!.user!!

                        // Stores the same profile fields as the login path, including the PIN for
                        // later biometric login.
                        UserPref.bulk {
                            isSignedUp = true
                            biometricsUserPinCode = pinCode
                            authToken = response.body()!!.authToken!!
                            userId = user.userId!!
                            playerAccountNum = user.playerAccountNum!!
                            digitalMemberCard = user.digitalMemberCard!!
                            cmsplayerId = user.cmsplayerId!!
                            firstName = user.firstName!!
                            lastName = user.lastName!!
                            totalPoints = user.totalPoints!!
                            pointsToQualify = user.pointsToQualify!!
                            nextTierPointLevel = user.nextTierPointLevel!!
                            tierLevel = user.tierLevel!!
                            tierLevelText = user.tierLevelText!!
                            nextTierLevel = user.nextTierLevel!!
                            nextTierLevelText = user.nextTierLevelText!!
                            currentPointBalance = user.currentPointBalance!!.toFloat()
                            currentPointBalanceDollars = user.currentPointBalanceDollars!!.toFloat()
                            timeLastUpdated = user.timeLastUpdated!!
                            memberS3ImageFileName = user.memberS3ImageFileName
                            memberExpirationTimeMillis =
                                user.memberExpirationTimeMillis ?: 0L
                            memberSinceTimeMillis = user.memberSinceTimeMillis ?: 0L
                        }
                        setUserLogin()

                        // The biometric offer needs API 30 or higher and the venue setting.
                        // Otherwise the member goes directly to MainActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && VenueConfigPref.enableBiometrics) {
                            promptBiometricLoginDialog()
                        } else {
                            startMainActivity()
                        }

                    } else {
                        progressBar.visibility = View.GONE
                        rlPinView.visibility = View.VISIBLE
                        // The throw is caught by the RxJava subscriber and delivered to the error
                        // handler below, which resets the pad and shows the server-connection
                        // toast.
                        throw Exception()
                    }

                } else {
                    // A non-200 status resets the pad silently, with no message shown.
                    progressBar.visibility = View.GONE
                    rlPinView.visibility = View.VISIBLE
                    resetPinDisplayView()
                }
            }, {
                println(it.message)
                resetPinDisplayView()
                Toast.makeText(applicationContext, "Error... Can't connect to server, please try again later", Toast.LENGTH_LONG).show()
            })
    }


    /**
     * finishAffinity closes this activity and those below it with the same affinity, so back
     * navigation from MainActivity cannot return to the PIN screen.
     */
    fun startMainActivity(){
        val intent = Intent(this@PinActivity, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        finishAffinity()
        startActivity(intent)
    }

    /**
     * Logs the user id through App and marks a login for today. The day is stored as a zero-padded
     * day/month/year string in the device's default time zone.
     */
    fun setUserLogin(){
        App.get.logUser(UserPref.userId)
        PinEntryPref.hasLoggedInToday = true
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        val dayString = dateFormat.format(Calendar.getInstance().time)
        PinEntryPref.dayStringKey = dayString
    }


    override fun getLayoutResource(): Int = R.layout.activity_pin
    override fun shouldSubscribeEventBus() = true
}
