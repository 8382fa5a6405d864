// Stand-in for the BlurKit library's io.alterac.blurkit.BlurKit. The app only initialises it and
// never blurs anything, so there is nothing to prepare.
package io.alterac.blurkit;

import android.content.Context;

public class BlurKit {

    private BlurKit() {
    }

    /**
     * Does nothing here, while the library sets up its blurring on init.
     */
    public static void init(Context context) {
    }
}
