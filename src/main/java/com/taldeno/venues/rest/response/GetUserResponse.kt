package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taldeno.venues.rest.model.User

/**
 * The user stays null when the reply carries none.
 */
class GetUserResponse {
    /**
     * Read from the "user" key. Callers check for null before use.
     */
    @SerializedName("user")
    @Expose
    var user: User? = null
}
