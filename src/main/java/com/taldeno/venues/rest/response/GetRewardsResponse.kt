/*
 * Wraps a list of redeems that starts empty rather than null.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.taldeno.venues.storage.Redeem

class GetRewardsResponse {
    @Expose
    var redeems: List<Redeem> = ArrayList()
}
