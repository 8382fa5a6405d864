/*
 * Stand-in for com.mikepenz.iconics.view.IconicsImageView (iconics-views): the served 4.0.2 does not
 * run beside iconics-core 5.3.0. The app uses it as a plain image view.
 */
package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class IconicsImageView extends AppCompatImageView {

    public IconicsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
