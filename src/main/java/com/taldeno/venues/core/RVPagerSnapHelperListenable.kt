package com.taldeno.venues.core

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Makes a horizontal RecyclerView page like a pager: a fling or drag always settles on one whole
 * page. The listener hears the scroll state, the page it settled on (once per change), and on
 * every scroll step each visible page's distance from its settled (centred) place.
 */
class RVPagerSnapHelperListenable {

    fun attachToRecyclerView(recyclerView: RecyclerView, listener: RVPagerStateListener) {
        // The layout manager must already be set and be a LinearLayoutManager, or this cast
        // throws.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val snapHelper = PagerSnapHelper()
        // A RecyclerView holds one fling listener, so attaching a second snap helper throws.
        snapHelper.attachToRecyclerView(recyclerView)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Starts at NO_POSITION so the first settle always reports a page, page 0 included.
            private var selectedIndex = RecyclerView.NO_POSITION

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Every state change is forwarded, repeats included; any state other than dragging
                // or settling maps to Idle.
                listener.onScrollStateChanged(
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> RVPageScrollState.Dragging()
                        RecyclerView.SCROLL_STATE_SETTLING -> RVPageScrollState.Settling()
                        else -> RVPageScrollState.Idle()
                    }
                )
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // An empty list has no snap view, so nothing is selected.
                    val settledView = snapHelper.findSnapView(layoutManager) ?: return
                    val index = layoutManager.getPosition(settledView)
                    // A drag that springs back to the same page reports no new selection.
                    if (index != selectedIndex) {
                        selectedIndex = index
                        listener.onPageSelected(index)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only attached children are listed, usually the one or two pages on screen. A
                // null child is dropped.
                val pagesState = (0 until layoutManager.childCount).mapNotNull { layoutManager.getChildAt(it) }.map { view ->
                    // Pixels the page still has to move to sit centred; 0 once it has settled.
                    val distanceToSettledPixels = snapHelper.calculateDistanceToFinalSnap(layoutManager, view)?.get(0) ?: 0
                    // For example, a 1080 px page still 540 px from centre gets distanceToSettled
                    // 0.5. coerceAtLeast(1) avoids dividing by zero for an unmeasured page.
                    VisiblePageState(
                        index = layoutManager.getPosition(view),
                        view = view,
                        viewCenterX = (view.left + view.right) / 2,
                        distanceToSettledPixels = distanceToSettledPixels,
                        // The same distance in page widths: 1.0 is one whole page away.
                        distanceToSettled = distanceToSettledPixels / view.width.coerceAtLeast(1).toFloat()
                    )
                }
                // Sent on every scroll callback, including ones where dx is 0.
                listener.onPageScroll(pagesState)
            }
        })
    }
}
