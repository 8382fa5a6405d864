package com.taldeno.venues.utilities

import android.content.res.Resources

/**
 * Same as Int.asDp, but takes a fractional dp value such as 1.5.
 */
object ViewUtils {
    /**
     * dp to pixels at the screen density, unrounded.
     */
    fun pxFromDp(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
