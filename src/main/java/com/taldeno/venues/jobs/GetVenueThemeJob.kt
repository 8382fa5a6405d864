/*
 * Loads the venue theme and feature settings into VenueConfigPref and then posts AppThemeEvent. A
 * signed-up user gets the theme for their user id, anyone else the theme for the build's venueId.
 * Most fields are written only when present, so an absent value keeps whatever was stored before;
 * the minimum build code, the banner interval and the card theme are always written.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.events.AppThemeEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import org.greenrobot.eventbus.EventBus

class GetVenueThemeJob() : BaseJob(Params(JobPriority.HIGH)
        .requireNetwork()
        .groupBy("get-venue-theme")) {

    override fun onRun() {
        // execute() blocks the job thread until the response arrives.
        val response = (if (UserPref.isSignedUp)
                            peService.getUserVenueTheme(UserPref.userId).execute()
                        else 
                            peService.getVenueTheme(BuildConfig.venueId).execute())

        val venueConfig = response.body()!!
        if (!response.isSuccessful) {
            println("YYYY Get Venue Theme Job NOT SUCCESSFUL")
            throw Exception()
        }

        VenueConfigPref.minimumBuildCode = venueConfig.androidMinBuildCode
        VenueConfigPref.appBannerUpdateIntervalSecs = venueConfig.appBannerUpdateIntervalSecs
        // Stats Status Info
        if (venueConfig.statusPointsText != null) {
            VenueConfigPref.statusPointsText = venueConfig.statusPointsText
        }
        if (venueConfig.availablePointsSpendText != null) {
            VenueConfigPref.availablePointsSpendText = venueConfig.availablePointsSpendText
        }
        if (venueConfig.loginPageBottomText != null) {
            // Turns each literal backslash followed by n into a real line break, so text sent as
            // Visit us\nToday shows on two lines.
            VenueConfigPref.loginPageBottomText = venueConfig.loginPageBottomText.replace("\\n", "\n")
        }
        if (venueConfig.membershipCardTheme != null) {
            // Stored in upper case, e.g. gold becomes GOLD; with no theme in the response WHITE is
            // used.
            VenueConfigPref.membershipCardTheme = venueConfig.membershipCardTheme.uppercase()
        } else {
            VenueConfigPref.membershipCardTheme = "WHITE"
        }
        // Feature flags and offline banner texts below follow the same rule: only non-null values
        // overwrite the stored ones.
        if (venueConfig.venueAppFeatures.enableBiometrics != null) {
            VenueConfigPref.enableBiometrics = venueConfig.venueAppFeatures.enableBiometrics
        }
        if (venueConfig.venueAppFeatures.enableMembershipCard != null) {
            VenueConfigPref.enableMembershipCard = venueConfig.venueAppFeatures.enableMembershipCard
        }
        if (venueConfig.networkConnectionConfig.topBannerMessage != null) {
            VenueConfigPref.topBannerMessage = venueConfig.networkConnectionConfig.topBannerMessage
        }
        if (venueConfig.networkConnectionConfig.middleBannerHeader != null) {
            VenueConfigPref.middleBannerHeader = venueConfig.networkConnectionConfig.middleBannerHeader
        }
        if (venueConfig.networkConnectionConfig.middleBannerMessage != null) {
            VenueConfigPref.middleBannerMessage = venueConfig.networkConnectionConfig.middleBannerMessage
        }
        if (venueConfig.networkConnectionConfig.middleBannerDuration != null) {
            VenueConfigPref.middleBannerDuration = venueConfig.networkConnectionConfig.middleBannerDuration
        }

        // Posted only when every write above has completed.
        EventBus.getDefault().post(AppThemeEvent())
    }

    override fun onAdded() {
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
    }
}
