/*
 * Gson-readable body with two nullable phone-number flags; absent fields stay null.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose

class VerifyPhoneNumberResponseBody {
    @Expose
    var isUnique: Boolean? = null

    @Expose
    var foundNumber: Boolean? = null
}
