/*
 * Holds two nullable feature flags, for biometrics and the membership card.
 */
package com.taldeno.venues.rest.response

data class VenueAppFeatures(val enableBiometrics: Boolean?, val enableMembershipCard: Boolean?)
