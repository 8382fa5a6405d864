/*
 * Adds headers to every outgoing OkHttp request: a JSON Accept header, a bearer token once the
 * user has signed up, and an install id. It then reports failed responses on the default EventBus.
 * A 401 posts a new-pin event, and any other unsuccessful status posts a generic failure event.
 * The response is always passed back unchanged.
 */
package com.taldeno.venues.rest

import com.taldeno.venues.App
import com.taldeno.venues.events.ForceNewPinAuthorisationEvent
import com.taldeno.venues.events.UnsuccessfulNetworkRequestEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.utilities.Installation

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus

class AuthInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val clearBuilder = original.newBuilder()
            .header("Accept", "application/json")
        setAuthHeader(clearBuilder)
        val request = clearBuilder.build()
        val response = chain.proceed(request)
        // A 401 is left out of this check so that one response never posts both events.
        if (!response.isSuccessful && response.code != 401) {
            EventBus.getDefault().post(UnsuccessfulNetworkRequestEvent())
        } else if (response.code == 401) {
            EventBus.getDefault().post(ForceNewPinAuthorisationEvent())
        }
        return response
    }

    /**
     * Add the user auth token to a request if it exists and the user is signed up,
     * and always add the app install id
     */
    private fun setAuthHeader(builder: Request.Builder) {
        val authToken = UserPref.authToken
        val signUpCompleted = UserPref.isSignedUp
        // A stored token is not sent while isSignedUp is false, even if it is not blank.
        if (!authToken.isBlank() && signUpCompleted) {
            builder.header("Authorization", "Bearer ${UserPref.authToken}")
        }

        // The install id is sent on every request, whether or not the user is signed up.
        builder.header("AppInstallId", Installation.id(App.get.applicationContext))
    }
}
