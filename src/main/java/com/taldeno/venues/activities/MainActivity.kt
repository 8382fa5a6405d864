package com.taldeno.venues.activities

import android.content.Intent
import android.os.Bundle
import com.taldeno.venues.R
import com.taldeno.venues.activities.signup.PhoneSignUpActivity
import com.taldeno.venues.activities.signup.PinActivity
import com.taldeno.venues.events.ForceNewPinAuthorisationEvent
import com.taldeno.venues.fragments.HomeRVFragment
import com.taldeno.venues.jobs.GetVenueConfigJob
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Home screen, opened by PinActivity once the member is in; it hosts the five-page HomeRVFragment.
 */
class MainActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.activity_main

    override fun shouldSubscribeEventBus() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a configuration change the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Adds HomeRVFragment into fragmentContainer only on a fresh start.
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, HomeRVFragment()).commit()
        }
    }

    /**
     * Runs on every start, so coming back to the screen fetches the config again.
     */
    override fun onStart() {
        super.onStart()
        // The rotating banners and the spend label on the home page wait for the venue config.
        // Queued once the fragment has started, as its banner listener and AppConfigEvent
        // subscriber only exist from then on; a config fetched before would reach neither.
        jobManager.addJobInBackground(GetVenueConfigJob())
    }

    /**
     * A 401 means the saved token is no longer accepted, so the member logs in again with the PIN.
     * Several failing requests can each post this; only the first one leaves the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ForceNewPinAuthorisationEvent) {
        if (isFinishing) return
        val pinIntent = Intent(this, PinActivity::class.java)
        // Sign-up mode false opens PIN entry in login mode, as SplashActivity does.
        pinIntent.putExtra(PhoneSignUpActivity.SIGN_UP_MODE_KEY, false)
        // finish() comes first so that isFinishing is already true when a second event arrives.
        // That is what makes later events return early.
        finish()
        startActivity(pinIntent)
    }
}
