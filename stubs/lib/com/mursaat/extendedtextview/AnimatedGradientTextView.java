// Stand-in for the extended-textview library's AnimatedGradientTextView: a plain TextView for
// layouts (the app only sets its text).
package com.mursaat.extendedtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws no animated gradient, unlike the library's view.
 */
public class AnimatedGradientTextView extends TextView {

    public AnimatedGradientTextView(Context context) {
        super(context);
    }

    public AnimatedGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
