/*
 * Wraps one redeemed promotion, which is null when not given.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.taldeno.venues.storage.Promotion

class RedeemPromotionResponse(
    @Expose val promotion: Promotion? = null
)
