/*
 * Runs as an Android service that reports the device location to the backend. onCreate injects the
 * JobManager, builds a GoogleApiClient with the location API and, in FOREGROUND builds, posts an
 * ongoing notification and enters the foreground. onStartCommand connects the client, onConnected
 * requests high-accuracy fused location updates, and each fix passed to onLocationChanged is
 * queued as a RegisterMyLocationJob. onDestroy disconnects the client; the companion values are
 * shared across instances and can be changed at runtime.
 */
package com.taldeno.venues.bootservice

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.IBinder

import com.birbit.android.jobqueue.JobManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.taldeno.venues.App
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.R
import com.taldeno.venues.jobs.RegisterMyLocationJob

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class GPSService : Service(),
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener {

    companion object {
        var PacketSize: Int = 0

        //LOG TAGS
        private val LOGSERVICE = "#######"

        // Location Interval
        var LocationInterval = TimeUnit.SECONDS.toMillis(60)
        /**
         * 60 s and 5 s in milliseconds; the fastest interval caps how often fixes are delivered
         * even when other apps obtain locations sooner.
         */
        var LocationFastestInterval = TimeUnit.SECONDS.toMillis(5)

        //Ongoing Notification
        var NotificationTitle = "Sample Venue"
        /**
         * Used as the text of the foreground notification.
         */
        var NotificationTxt = "Searching for Bonus Offers..."
    }

    /**
     * Filled in by inject in onCreate, which runs before any location update can arrive.
     */
    @Inject
    lateinit var jobManager: JobManager

    // Location
    private var mLocationRequest: LocationRequest? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    private var context: Context = this
    private var notificationBuilder = NotificationBuilder()

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        App.activityComponent.inject(this)
        buildGoogleApiClient()
        println("YHHH GPSService onCreate")

        // Must run in onCreate so a service launched with startForegroundService reaches
        // startForeground in time.
        if(BuildConfig.GPS_MODE ==  "FOREGROUND")
            ForegroundServiceInitialize()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Connecting only when not yet connected lets repeated start commands reuse the client
        // built in onCreate.
        if (!mGoogleApiClient!!.isConnected) {
            mGoogleApiClient!!.connect()
        }
        println("YHHH GPSService onStartCommand")
        // After the system kills the service it is not recreated until something starts it again.
        return Service.START_NOT_STICKY
    }

    override fun onConnected(bundle: Bundle?) {
        println("YHHH GPSService onConnected")
        if (mGoogleApiClient == null) {
            return
        }
        LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient!!)
        // Update requests are made only after the connection succeeds, because the fused API needs
        // a connected client.
        startLocationUpdate()
    }

    override fun onConnectionSuspended(cause: Int) {
        println("YHHH Connection Has been Suspended..")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        println("YHHH location failed ${connectionResult.errorMessage}")
    }

    override fun onLocationChanged(location: Location) {
        try {
            println("YHHH Got location! accuracy is: ${location.accuracy} .. Provider: ${location.provider}")
            // speedAccuracyMetersPerSecond exists only from API 26, so older devices send null for
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jobManager.addJobInBackground(RegisterMyLocationJob(location.longitude, location.latitude, location.accuracy.toDouble(), location.time, location.provider, location.speed, location.speedAccuracyMetersPerSecond))
            } else {
                jobManager.addJobInBackground(RegisterMyLocationJob(location.longitude, location.latitude, location.accuracy.toDouble(), location.time, location.provider, location.speed, null))
            }
        }catch (e: NullPointerException) {
            println("YHHH location has been disabled")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        println("YHHH GPSService onDestroy")
        // Disconnecting also stops the location updates delivered through this client.
        if (mGoogleApiClient!!.isConnected) {
            mGoogleApiClient!!.disconnect()
        }
    }

    private fun initLocationRequest() {
        mLocationRequest = LocationRequest()
        if(BuildConfig.GPS_MODE == "FOREGROUND")
            // FOREGROUND builds poll every 15000 ms, other builds every LocationInterval (60000 ms
            // by default); the 5000 ms fastest interval applies to both.
            mLocationRequest!!.interval = 15000
        else
            mLocationRequest!!.interval = LocationInterval
        mLocationRequest!!.fastestInterval = LocationFastestInterval
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    private fun startLocationUpdate() {
        initLocationRequest()
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient!!, mLocationRequest!!, this)
    }

    private fun stopLocationUpdate() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient!!, this)
    }

    /**
     * Locks on the service instance while the client is built.
     */
    @Synchronized
    private fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addOnConnectionFailedListener(this)
            .addConnectionCallbacks(this)
            .addApi(LocationServices.API)
            .build()
    }

    fun ForegroundServiceInitialize() {
        // On O and later the channel has to exist before a notification is built with its id; the
        // same id 1 is used for notify and startForeground, so both refer to one notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.createMainNotificationChannel(this)
            val mBuilder = Notification.Builder(applicationContext, notificationBuilder.mainNotificationId)
            mBuilder.setSmallIcon(R.mipmap.app_icon)
                .setContentText(GPSService.NotificationTxt)
            val notification = mBuilder.build()
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.notify(1, notification)
            startForeground(1, notification)
        } else {
            // Before O no channel is needed, and the notification is marked ongoing explicitly.
            val notification = Notification.Builder(applicationContext)
                .setContentText(NotificationTxt)
                .setSmallIcon(R.mipmap.app_icon)
                .setOngoing(true).build()
            startForeground(1, notification)
        }
    }

}
