package com.taldeno.venues.events

/**
 * Fetched Club Promos State Holder
 *
 */
class FetchedClubPromosEvent : BaseRestEvent()
