package com.taldeno.venues.utilities

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager whose smooth scrolls cross one RecyclerView width in PAGE_SCROLL_MILLIS,
 * whatever the screen density, so a jump over several pages passes visibly through each.
 */
class DurationLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // The result is milliseconds per pixel. On a 1080 px wide list, 300/1080 ≈ 0.28
                // ms/px, so one page takes 300 ms and three pages 900 ms. coerceAtLeast(1) avoids
                // dividing by zero before layout.
                return PAGE_SCROLL_MILLIS / recyclerView.width.coerceAtLeast(1).toFloat()
            }
        }
        // The target must be set before the scroller starts.
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    companion object {
        private const val PAGE_SCROLL_MILLIS = 300f
    }
}
