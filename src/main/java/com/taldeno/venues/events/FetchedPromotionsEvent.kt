package com.taldeno.venues.events

/**
 * Fetched Promotions State Holder
 *
 */
class FetchedPromotionsEvent : BaseRestEvent()
