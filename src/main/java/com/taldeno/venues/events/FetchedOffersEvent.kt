package com.taldeno.venues.events

/**
 * Fetched Offers State Holder
 *
 */
class FetchedOffersEvent : BaseRestEvent()
