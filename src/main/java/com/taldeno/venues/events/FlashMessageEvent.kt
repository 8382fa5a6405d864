/*
 * Event carrying only the inherited success flag, initially false.
 */
package com.taldeno.venues.events

class FlashMessageEvent : BaseRestEvent()
