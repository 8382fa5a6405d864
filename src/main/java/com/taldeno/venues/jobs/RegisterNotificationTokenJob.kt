/*
 * Registers this device's push token for the current user and venue, failing the job on a non-2xx
 * response.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.rest.request.RegisterDeviceBody

/**
 * Takes the token as given; an empty string is sent unchanged.
 */
class RegisterNotificationTokenJob(private val deviceToken: String) : BaseJob(Params(BaseJob.JobPriority.MEDIUM)
        .requireNetwork()
        .groupBy("register-device")) {

    override fun onRun() {
        // Build environment is fixed to production in this build
        val deviceType = if (BuildConfig.ENVIRONMENT == "PRODUCTION") "GCM" else "GCM_DEV"

        // The device type is GCM only when ENVIRONMENT equals PRODUCTION; any other value sends
        // GCM_DEV.
        val response = peService.registerNotificationToken(UserPref.userId, RegisterDeviceBody(deviceType, deviceToken, BuildConfig.venueId)).execute()

        if (!response.isSuccessful) {
            throw Throwable()
        }
    }

    override fun onAdded() {
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
    }
}
