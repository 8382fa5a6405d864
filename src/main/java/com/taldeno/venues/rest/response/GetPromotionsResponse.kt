/*
 * Wraps a read-only list of promotions, which defaults to an empty list.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.taldeno.venues.storage.Promotion

class GetPromotionsResponse(
    @Expose val promotions: List<Promotion> = ArrayList()
)
