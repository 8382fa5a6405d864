package com.taldeno.venues.events

/**
 * Fetched About Item State Holder
 *
 */
class FetchedAboutItemEvent : BaseRestEvent()
