package com.taldeno.venues.events

/**
 * App Theme State Holder
 *
 */
class AppThemeEvent : BaseRestEvent()
