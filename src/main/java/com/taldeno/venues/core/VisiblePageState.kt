/*
 * Holds one visible page's view, center x and distance from settled.
 */
package com.taldeno.venues.core

import android.view.View

data class VisiblePageState(
    var index: Int,
    var view: View,
    var viewCenterX: Int,
    var distanceToSettledPixels: Int,
    var distanceToSettled: Float
)
