/*
 * Downloads the venue configuration for the current user, stores its settings in VenueConfigPref
 * and rebuilds the stored Banner set in Realm, then posts AppConfigEvent. The network call runs
 * inside the Realm use block, so the Realm instance is closed whether onRun finishes or throws.
 * Preference writes happen before the Realm transaction, so a failure while saving banners still
 * leaves the new settings in place. The event is posted only after the Realm is closed.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.AppConfigEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.storage.Banner
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

class GetVenueConfigJob() : BaseJob(Params(JobPriority.HIGH)
        .requireNetwork()
        .groupBy("get-venue-config")) {

    override fun onRun() {
        Realm.getDefaultInstance().use { realm ->
            val response = peService.getVenueConfig(UserPref.userId).execute()
            val venueConfig = response.body()!!
            if (!response.isSuccessful) {
                throw Exception()
            }

            VenueConfigPref.minimumBuildCode = venueConfig.androidMinBuildCode
            VenueConfigPref.appBannerUpdateIntervalSecs = venueConfig.appBannerUpdateIntervalSecs

            // Stats Status Info
            if (venueConfig.statusPointsText != null) {
                // Text values absent from the response leave the previously stored text unchanged.
                VenueConfigPref.statusPointsText = venueConfig.statusPointsText
            }
            if (venueConfig.availablePointsSpendText != null) {
                VenueConfigPref.availablePointsSpendText = venueConfig.availablePointsSpendText
            }

            // executeTransaction commits the delete and all inserts together; if any step throws,
            // Realm cancels the transaction, so the old banners stay.
            realm.executeTransaction { realm ->
                realm.delete(Banner::class.java)
                venueConfig.appBanners.forEach { newBanner ->
                    var banner = realm.where(Banner::class.java)
                            .equalTo("mobileBannerId", newBanner.mobileBannerId)
                            .findFirst()

                    // Because every Banner was deleted just above, a match here can only be one
                    // created earlier in this loop for a repeated mobileBannerId; its non-null
                    // fields are then merged over that earlier one.
                    if (banner == null) {
                        banner = realm.createObject(Banner::class.java, newBanner.mobileBannerId)!!
                    }

                    // Checking the nulls here to make sure that we don't overwrite a valid banner thumbnail and url with a null
                    if (newBanner.thumbnailS3Key != null) banner.thumbnailS3Key = newBanner.thumbnailS3Key
                    if (newBanner.externalLinkUrl != null) banner.externalLinkUrl = newBanner.externalLinkUrl
                    if (newBanner.fullscreenS3Key != null) banner.fullscreenS3Key = newBanner.fullscreenS3Key
                    if (newBanner.timeCreatedAt != null) banner.timeCreatedAt = newBanner.timeCreatedAt
                    if (newBanner.venueID != null) banner.venueID = newBanner.venueID
                    if (newBanner.timeUpdateddAt != null) banner.timeUpdateddAt = newBanner.timeUpdateddAt
                    if (newBanner.startDateEpoch != null) banner.startDateEpoch = newBanner.startDateEpoch
                    if (newBanner.endDateEpoch != null) banner.endDateEpoch = newBanner.endDateEpoch
                    if (newBanner.dayVisibility != null) banner.dayVisibility = newBanner.dayVisibility

                    realm.copyToRealmOrUpdate(banner)
                }
            }
        }

        println("YYY send AppConfigEvent")
        EventBus.getDefault().post(AppConfigEvent())
    }

    override fun onAdded() {
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
    }
}
