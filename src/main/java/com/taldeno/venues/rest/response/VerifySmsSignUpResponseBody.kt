/*
 * Gson-readable sign-up verification body holding a string user ID and a numeric verification ID;
 * either stays null when absent.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerifySmsSignUpResponseBody {
    @SerializedName("userId")
    @Expose
    var userId: String? = null

    @SerializedName("verificationId")
    @Expose
    var verificationId: Int? = null
}
