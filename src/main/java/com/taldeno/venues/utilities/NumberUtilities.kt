package com.taldeno.venues.utilities

object NumberUtilities {
    /**
     * Maps value linearly from the range fromStart..fromEnd onto toStart..toEnd, without clamping:
     * mapRange(0.0, 10.0, 1.0, 0.0, 5) gives 0.5, and a value past fromEnd goes past toEnd.
     */
    fun mapRange(fromStart: Double, fromEnd: Double, toStart: Double, toEnd: Double, value: Number): Double {
        // When fromStart equals fromEnd this divides by zero, giving infinity or NaN rather than
        // throwing.
        return toStart + (value.toDouble() - fromStart) * (toEnd - toStart) / (fromEnd - fromStart)
    }
}
