// Stand-in for the EasyFlipView library's flip view: a FrameLayout holding a back card (first
// child) and a front card (second child) that shows one of them at a time, the front one first;
// flipTheView() turns to the other side.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {

    private boolean showingBack;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalStateException("EasyFlipView needs two children: the back card, then the front card");
        }
        showSide();
    }

    /**
     * Switches sides at once, unlike the library, which animates the flip.
     */
    public void flipTheView() {
        showingBack = !showingBack;
        showSide();
    }

    // The hidden card stays measured (INVISIBLE), so both cards keep their sizes.
    private void showSide() {
        getChildAt(0).setVisibility(showingBack ? VISIBLE : INVISIBLE);
        getChildAt(1).setVisibility(showingBack ? INVISIBLE : VISIBLE);
    }
}
