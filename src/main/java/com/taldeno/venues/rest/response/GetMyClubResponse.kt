/*
 * Wraps a list of attractors that starts empty rather than null.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.taldeno.venues.storage.Attractors

class GetMyClubResponse {
    @Expose
    var attractors: List<Attractors> = ArrayList()
}
