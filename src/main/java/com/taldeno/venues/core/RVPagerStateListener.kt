/*
 * Pager callbacks default to no-ops, so implementers override only what they need.
 */
package com.taldeno.venues.core

interface RVPagerStateListener {
    fun onScrollStateChanged(state: RVPageScrollState) {}
    fun onPageSelected(index: Int) {}
    fun onPageScroll(pagesState: List<VisiblePageState>) {}
}
