/*
 * Downloads geofences and upserts them into Realm keyed by name, turning the server's coordinate
 * array into longitude and latitude fields. Unlike the other fetch jobs it deletes nothing, so
 * geofences the server no longer returns stay stored. An unsuccessful response returns without
 * throwing, and no event is posted in either case.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.storage.Geofence
import io.realm.Realm
import java.io.IOException

class GetGeofencesJob : BaseJob(Params(BaseJob.JobPriority.HIGH).requireNetwork().groupBy("register-location")) {

    override fun onAdded() {}

    @Throws(IOException::class)
    override fun onRun() {
        val response = peService.getGeofences().execute()
        if (!response.isSuccessful) {
            return
        }

        // save the realm object to the realm service
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                val geofenceResponse = response.body()!!
                for (geofence in geofenceResponse.geofences) {

                    // Renames one server name before the lookup, so that geofence is stored and
                    // matched under the replacement name.
                    if(geofence.name == "Ze Offize") { geofence.name = "Harbor View Lodge" }

                    val dbGeofence = realm.where(Geofence::class.java).equalTo("name", geofence.name)
                            .findFirst() ?: realm.createObject(Geofence::class.java, geofence.name)
                    if (geofence.location != null) {
                        // Geofence.location is [longitude, latitude]
                        dbGeofence.setLongitude(geofence.location[0])
                        dbGeofence.setLatitude(geofence.location[1])
                    }
                }
            }
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}
}
