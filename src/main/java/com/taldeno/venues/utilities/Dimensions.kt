package com.taldeno.venues.utilities

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * dp to whole pixels at the screen density, e.g. 12 dp on a 3x screen gives 36 px.
 */
fun Int.dpToPixels(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * The same conversion for callers that pass the dp value; the JVM name keeps it apart from the
 * extension above.
 */
@JvmName("dpValueToPixels")
fun dpToPixels(dp: Int): Int = dp.dpToPixels()

/**
 * This many dp in pixels, unrounded, for sizes that take a float such as corner radii.
 */
fun Int.asDp(): Float = this * Resources.getSystem().displayMetrics.density
