/*
 * Holds app-wide constants and works out tier-dependent display values for the venue status bar.
 * Both computed properties read UserPref.tierLevel on every access and cache nothing, so they
 * follow the stored tier as soon as it changes. venueTierLevelOrdering also depends on the size of
 * venueStatusBarDrawableList, which currently holds four drawables.
 */
package com.taldeno.venues

import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.utilities.dpToPixels

object Config {


    const val DEV_URL: String = "https://venues-prod.app-backend.example/"
    const val PROD_URL: String = "https://venues-prod.app-backend.example/"


    /**
     * Declared var, so any code can change these at runtime, and every later read sees the new
     * value.
     */
    var SPLASH_SCREEN_LENGTH: Long = 800
    var PIN_LENGTH = 600
    const val MEMBERSHIP_CARD_DEFAULT_THEME = "WHITE"

    const val BANNER_ROLLING_INTERVAL = 15

    val venueStatusBarDrawableList = listOf<Int>(
            R.drawable.stardust_red_tier,
            R.drawable.stardust_silver_tier,
            R.drawable.stardust_gold_tier,
            R.drawable.stardust_diamond_tier
    )

    val venueStatusBarDrawable = R.drawable.baseline_star_white_48
    val venueMinBgAlpha = 0.55
    val venueMaxBgAlpha = 0.80
    /**
     * Worked out once, when Config is first accessed, using the dpToPixels extension.
     */
    val venueStatusBarPadding = 6.dpToPixels()


    // Once logged in utilise the saved tier level, if not just show stardust (white)
    val venueTierLevelColour : String get() {
        // Any tier outside 1 to 4, including 0 or a negative value, falls through to the white
        // default.
        return when {
            UserPref.tierLevel == 1 ->
                "#82ACBB" //Blue

            UserPref.tierLevel == 2 ->
                "#B89855" // Gold

            UserPref.tierLevel == 3 ->
                "#737477" //Grey

            UserPref.tierLevel == 4 ->
                "#AE2227" // Red

            else ->
                "#FFFFFF"
        }
    }

    // TODO: Doesn't allow custom ordering. should rely on the data being in the correct order

    val venueTierLevelOrdering : Int get() {
        // The branch is chosen by the number of drawables; within it, tier 1 maps to the largest
        // value and each higher tier maps one lower, down to 1. With the current four-entry list,
        // tierLevel 1 gives 4 and tierLevel 3 gives 2, while tier 4 or any unmatched value gives
        // 1.
        return when(venueStatusBarDrawableList.size) {
            3 -> {
                when {
                    UserPref.tierLevel == 1 -> 3
                    UserPref.tierLevel == 2 -> 2
                    else -> 1
                }
            }
            4 ->
            {
                when {
                    UserPref.tierLevel == 1 -> 4
                    UserPref.tierLevel == 2 -> 3
                    UserPref.tierLevel == 3 -> 2
                    else -> 1
                }
            }
            5 ->
            {
                when {
                    UserPref.tierLevel == 1 -> 5
                    UserPref.tierLevel == 2 -> 4
                    UserPref.tierLevel == 3 -> 3
                    UserPref.tierLevel == 4 -> 2
                    else -> 1
                }
            }

            6 ->
            {
                when {
                    UserPref.tierLevel == 1 -> 6
                    UserPref.tierLevel == 2 -> 5
                    UserPref.tierLevel == 3 -> 4
                    UserPref.tierLevel == 4 -> 3
                    UserPref.tierLevel == 5 -> 2
                    else -> 1
                }
            }

            else -> {
                // List sizes other than 3 to 6 reuse the five-tier mapping, so tier 1 gives 5
                // whatever the list's actual size.
                when {
                    UserPref.tierLevel == 1 -> 5
                    UserPref.tierLevel == 2 -> 4
                    UserPref.tierLevel == 3 -> 3
                    UserPref.tierLevel == 4 -> 2
                    else -> 1
                }
            }
        }
    }
}
