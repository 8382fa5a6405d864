package com.taldeno.venues.extensions

import android.graphics.Color

/**
 * The colour a hex string such as "#AE2227" names, or defaultColor when the string is null or not
 * a colour.
 */
fun String?.toColorOrDefault(defaultColor: Int): Int {
    if (this == null) return defaultColor
    return try {
        Color.parseColor(this)
    } catch (e: IllegalArgumentException) {
        defaultColor
    }
}

fun String?.toColorOrWhite(): Int = toColorOrDefault(Color.WHITE)
