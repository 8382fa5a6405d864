/*
 * Registers a notification channel whose id is mainNotificationId, with a fixed name and
 * description, low importance, red lights and vibration. Notifications posted on this channel must
 * use the same id string.
 */
package com.taldeno.venues.bootservice

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color

class NotificationBuilder {
    /**
     * Public because it is both the channel id registered below and the id notifications must
     * target.
     */
    val mainNotificationId = "PEPUSH"
    private val CHANNEL_NAME = "Notification Channel"
    private val CHANNEL_DESCRIPTION =
        "Push Notifications to receive offers, updates on games, and other useful information."


    /**
     * Requires API 26 or later for NotificationChannel. Re-registering the same id is allowed, and
     * the system keeps the existing channel's importance and behavior.
     */
    fun createMainNotificationChannel(c: Context) {
        val channelId = mainNotificationId
        val channelName = CHANNEL_NAME
        val description = CHANNEL_DESCRIPTION
        val importance = NotificationManager.IMPORTANCE_LOW //low importance - no sound
        val notificationChannel = NotificationChannel(channelId, channelName, importance)
        notificationChannel.description = description
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.RED
        notificationChannel.enableVibration(true)
        val notificationManager = c.getSystemService(
                Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
    }
}
