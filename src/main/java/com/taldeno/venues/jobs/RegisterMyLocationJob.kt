/*
 * Sends one location fix for the current user to the server; the constructor copies the fix into a
 * request body that onRun posts.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.rest.request.LatLongBody

/**
 * Speed is the only value that cannot be null.
 */
class RegisterMyLocationJob(
        longitude: Double?,
        latitude: Double?,
        accuracy: Double?,
        time: Long?,
        provider: String?,
        speed: Float,
        speedAccuracyMeters: Float?)
    : BaseJob(Params(JobPriority.HIGH)
        .requireNetwork()
        .groupBy("register-location")) {
        /**
         * Filled once in init; onRun sends this same body each time it runs.
         */
        private val body: LatLongBody = LatLongBody()

        init {
                body.signalTime = time
                body.longitude = longitude
                body.latitude = latitude
                body.accuracy = accuracy
                body.provider = provider
                body.speed = speed
                body.speedAccuracyMeters = speedAccuracyMeters
        }

        override fun onRun() {
                val response = peService.registerMyLocation(UserPref.userId, body).execute()

                // Only status 200 counts as success; another 2xx code such as 204 also fails the
                // job.
                if (response.code() != 200) {
                        throw Throwable("Failed to make comment")
                }
        }

        override fun onAdded() {
        }

        override fun onCancel(cancelReason: Int, throwable: Throwable?) {
        }
}
