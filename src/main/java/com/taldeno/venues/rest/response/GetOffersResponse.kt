/*
 * Wraps a list of offers that starts empty rather than null.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.taldeno.venues.storage.Offers

class GetOffersResponse {
    @Expose
    var offers: List<Offers> = ArrayList()
}
