/*
 * Wraps the list of about links returned for the app's about items.
 */
package com.taldeno.venues.rest.response

import com.taldeno.venues.storage.AboutLink

data class GetAppAboutItemsResponse(
    val appAboutItems: List<AboutLink>
)
