/*
 * Holds the result of completing an SMS sign-up: a verification id, the user and an auth token,
 * each null when not set.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taldeno.venues.rest.model.User

class CompleteSmsSignUpResponse {
    @SerializedName("verificationId")
    @Expose
    var verificationId: Int? = null

    @SerializedName("user")
    @Expose
    var user: User? = null

    @SerializedName("authToken")
    @Expose
    var authToken: String? = null
}
