package com.taldeno.venues.ui

import android.content.Context
import android.util.AttributeSet
import com.github.curioustechizen.ago.RelativeTimeTextView

/**
 * A RelativeTimeTextView that shows its prefix before the relative time, e.g. "Updated 5 minutes
 * ago". The prefix is the relative_time_prefix attribute, or else the text the layout gives the
 * view.
 */
class PrefixRelativeTimeView(context: Context, attrs: AttributeSet?) : RelativeTimeTextView(context, attrs) {

    init {
        // Runs after the superclass constructor has read the layout attributes, so the layout's
        // text is there to use as the fallback.
        if (prefix.isNullOrEmpty()) prefix = text.toString()
    }

    /**
     * The time, in epoch milliseconds, that the text counts from. The setter is renamed on the JVM
     * so it does not clash with the setReferenceTime it hands the value to.
     */
    var referenceTime: Long = -1L
        @JvmName("updateReferenceTime")
        set(value) {
            field = value
            // The field keeps the value for reading back; the text itself follows from
            // setReferenceTime.
            setReferenceTime(value)
        }
}
