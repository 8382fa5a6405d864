package com.taldeno.venues.events

/**
 * Fetched User Profile State Holder
 *
 */
class UserProfileEvent : BaseRestEvent()
