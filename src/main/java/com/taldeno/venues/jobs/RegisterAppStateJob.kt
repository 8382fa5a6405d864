/*
 * Reports an app open or close event with device and build details to the server, failing the job
 * on any other state or on a non-2xx response.
 */
package com.taldeno.venues.jobs

import android.os.Build
import com.birbit.android.jobqueue.Params
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.rest.request.RegisterAppStateBody

class RegisterAppStateJob(private val appState: String) : BaseJob(Params(BaseJob.JobPriority.MEDIUM)
        .requireNetwork()
        .groupBy("register-app-state")) {

    override fun onRun() {
        println("ZZ app register state job running")
        // Any state other than the two accepted strings throws before a request is made.
        if (appState != "APP_OPEN" && appState != "APP_CLOSE") {
            throw Throwable()
        }

        val unixTimestamp = System.currentTimeMillis()
        val body = RegisterAppStateBody(BuildConfig.venueId, appState, "5.10.4.examplevenue", "Example Venue", Build.BRAND, Build.MODEL, "Android", "Android ${Build.VERSION.RELEASE}", unixTimestamp)

        // Users who have not signed up are reported under the LOGGED_OUT path segment instead of a
        // user id.
        val response = if (UserPref.isSignedUp) peService.registerAppState(UserPref.userId, body).execute() else peService.registerAppState("LOGGED_OUT", body).execute()

        if (!response.isSuccessful) {
            throw Throwable()
        }
    }

    override fun onAdded() {
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
    }
}
