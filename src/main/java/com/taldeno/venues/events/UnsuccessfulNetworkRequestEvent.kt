package com.taldeno.venues.events

/**
 * Posted when a network request fails
 *
 */
class UnsuccessfulNetworkRequestEvent : BaseRestEvent()
