package com.taldeno.venues.activities.signup

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.birbit.android.jobqueue.JobManager
import com.taldeno.venues.App
import com.taldeno.venues.Config
import com.taldeno.venues.R
import com.taldeno.venues.jobs.GetVenueThemeJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.rest.PEService
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Splash screen that records the screen size, queues the venue theme fetch, then after a fixed
 * delay routes to sign-up or PIN entry.
 */
class SplashActivity : AppCompatActivity() {

    @Inject
    lateinit var jobManager: JobManager

    @Inject
    lateinit var peService: PEService

    // Cancelled when the splash is destroyed (left, or recreated on rotation), so only a live
    // splash opens the next screen, and the timer's thread ends with it.
    private val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        // Lay the content out behind the status bar
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Get Screen Width and save it
        UserPref.deviceWidth = displayMetrics.widthPixels
        // Get Screen Height and save it
        UserPref.deviceHeight = displayMetrics.heightPixels

        // Injection must run before jobManager is touched below; reading a lateinit field earlier
        // throws.
        App.activityComponent.inject(this)

        jobManager.addJobInBackground(GetVenueThemeJob())

        // TimerTask runs on a background thread, so navigation is posted to the main dispatcher.
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    GlobalScope.launch(Dispatchers.Main) {
                        if (!UserPref.isSignedUp) {
                            val signUpIntent = Intent(this@SplashActivity, PhoneSignUpActivity::class.java)
                            // Finishing before starting the next screen keeps the splash out of
                            // the back stack.
                            finish()
                            startActivity(signUpIntent)
                            return@launch
                        }
                        //if user is already signed up, take them to pin activity
                        val pinIntent = Intent(this@SplashActivity, PinActivity::class.java)
                        // PinActivity is always opened with sign-up mode set to false from here.
                        pinIntent.putExtra(PhoneSignUpActivity.SIGN_UP_MODE_KEY, false)
                        finish()
                        startActivity(pinIntent)
                    }

                }
            },
            Config.SPLASH_SCREEN_LENGTH
        )
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }
}
