package com.taldeno.venues.extensions

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * The direct children of a ViewGroup, in layout order.
 */
fun children(viewGroup: ViewGroup): List<View> = (0 until viewGroup.childCount).map { viewGroup.getChildAt(it) }

/**
 * True when view is a direct child of this ViewGroup.
 */
fun ViewGroup.contains(view: View): Boolean = indexOfChild(view) != -1

/**
 * The system status bar height in pixels, or 0 when the system gives none.
 */
fun Context.getStatusBarHeight(): Int {
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the platform has no such resource, hence the 0 fallback.
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
}
