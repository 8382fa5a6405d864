package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taldeno.venues.rest.model.User

/**
 * Both fields are nullable; a reply without a user counts as a failed login.
 */
class LoginResponse {
    @SerializedName("user")
    @Expose
    var user: User? = null

    /**
     * Either field can be null on its own, so callers check both.
     */
    @SerializedName("authToken")
    @Expose
    var authToken: String? = null
}
