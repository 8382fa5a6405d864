/*
 * Lists the pager's three scroll phases: idle, dragging and settling.
 */
package com.taldeno.venues.core

sealed class RVPageScrollState {
    class Idle() : RVPageScrollState()
    class Dragging() : RVPageScrollState()
    class Settling() : RVPageScrollState()
}
