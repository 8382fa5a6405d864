package com.taldeno.venues.events

/**
 * Signals that a new PIN authorisation is required
 *
 */
class ForceNewPinAuthorisationEvent : BaseRestEvent()
