/*
 * Starts GPSService when a broadcast arrives, but only if both fine and coarse location
 * permissions are granted. The intent's action is not inspected, and any exception thrown by the
 * check or the start is caught and dropped, so onReceive always returns normally.
 */
package com.taldeno.venues.bootservice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.afollestad.assent.Permission
import com.afollestad.assent.isAllGranted
import com.taldeno.venues.App
import com.taldeno.venues.BuildConfig

class BootReceiver : BroadcastReceiver() {
    companion object {
        private val TAG = "BootReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        println("YHHH bootreciever")
        try {
            val hasGeoPermissions = context.isAllGranted(Permission.ACCESS_FINE_LOCATION,
                Permission.ACCESS_COARSE_LOCATION)
            println("YHHH bootreciever bg hasGeoPermissions: $hasGeoPermissions")
            if (hasGeoPermissions) {
                startGpsService(context)
            }
        } catch (e: Exception) {

        }
    }

    fun startGpsService(context: Context) {
        // On Android O and later a FOREGROUND build uses startForegroundService, which obliges the
        // service to call startForeground; GPSService does so in onCreate under the same GPS_MODE
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(BuildConfig.GPS_MODE == "FOREGROUND")
                // The service is started through App.get rather than the receiver's context.
                App.get.startForegroundService(Intent(context, GPSService::class.java))
            else
                App.get.startService(Intent(context, GPSService::class.java))
        } else{
            App.get.startService(Intent(context, GPSService::class.java))
        }
    }
}
