/*
 * Wraps a list of flash messages that starts empty rather than null.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.taldeno.venues.storage.FlashMessage

class NotificationResponse {
    @Expose
    var messages: List<FlashMessage> = ArrayList()
}
