package com.taldeno.venues.events

/**
 * Fetched Games State Holder
 *
 */
class FetchedGamesEvent : BaseRestEvent()
