package com.taldeno.venues.utilities

import android.graphics.drawable.AnimationDrawable
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Runs an animation-list drawable as a layout's background, cross-fading from each gradient to
 * the next.
 */
class FlowingGradientBackground {
    private var backgroundResource = 0
    private var layout: ConstraintLayout? = null
    private var transitionDuration = 0

    fun setBackgroundResource(resId: Int): FlowingGradientBackground {
        backgroundResource = resId
        return this
    }

    fun onConstraintLayout(layout: ConstraintLayout): FlowingGradientBackground {
        this.layout = layout
        return this
    }

    /**
     * Fade time in milliseconds between two gradients.
     */
    fun setTransitionDuration(millis: Int): FlowingGradientBackground {
        transitionDuration = millis
        return this
    }

    fun start() {
        // onConstraintLayout must be called first, or the !! throws. The resource must be an
        // animation-list, or the cast below throws.
        layout!!.setBackgroundResource(backgroundResource)
        val animation = layout!!.background as AnimationDrawable
        // Left at the default 0, the frames switch without fading.
        animation.setEnterFadeDuration(transitionDuration)
        animation.setExitFadeDuration(transitionDuration)
        animation.start()
    }
}
