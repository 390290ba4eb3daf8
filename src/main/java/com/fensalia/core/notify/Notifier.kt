/*
 * Posts app notifications on one channel: ensureChannel registers it, and show wraps a route in an
 * activity intent behind a PendingIntent keyed by the tag, then posts under that tag so a repeat
 * call replaces the earlier notification.
 */
package com.fensalia.core.notify

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/** System notifications: one channel, and a notification whose tap opens [Activity] at a route. */
object Notifier {
    const val CHANNEL = "updates"

    /**
     * This can run on each start, because registering an id that already exists adds no second
     * channel.
     */
    fun ensureChannel(context: Context) {
        // Without a notification manager the call returns quietly and no channel is made.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, "Updates", NotificationManager.IMPORTANCE_DEFAULT)
        )
    }

    /** Shows (or replaces, by [tag]) a notification; tapping it opens [activity] with the `route` extra. */
    fun show(context: Context, activity: Class<out Activity>, tag: String, title: String, body: String, route: String) {
        val intent = Intent(context, activity)
            .putExtra("route", route)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The tag's hash is the request code, so tags that share a hash share one PendingIntent,
        // and FLAG_UPDATE_CURRENT swaps in the latest route.
        val tap = PendingIntent.getActivity(
            context, tag.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(tap)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(tag, 0, notification)
    }
}
