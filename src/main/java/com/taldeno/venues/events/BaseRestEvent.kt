/*
 * Base for bus events, carrying a success flag that is false until set.
 */
package com.taldeno.venues.events

open class BaseRestEvent {
    var wasSuccessful: Boolean = false
}
