/*
 * REST event subtype that adds nothing to BaseRestEvent.
 */
package com.taldeno.venues.events;

public class GetGeofencesEvent extends BaseRestEvent {
}
