package com.taldeno.venues.events

/**
 * App Config State Holder
 *
 */
class AppConfigEvent : BaseRestEvent()
