/*
 * Wraps a list of claims that starts empty and is replaced only when a value is assigned.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.taldeno.venues.storage.Claim

class GetClaimsResponse {
    @Expose
    var claims: List<Claim> = ArrayList()
}
