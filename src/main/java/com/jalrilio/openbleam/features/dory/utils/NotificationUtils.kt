/*
 * Builds, shows and hides one ongoing notification that announces a DoryServer's hostname and
 * port. buildNotification must run before showNotification or hideNotification, because it assigns
 * the lateinit builder and manager that those two read; calling them first throws
 * UninitializedPropertyAccessException. It also registers the notification channel on Android O
 * and newer. Showing and hiding both use the same id, so showing again replaces the posted
 * notification, and hiding removes it.
 */
package com.jalrilio.openbleam.features.dory.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.jalrilio.openbleam.features.dory.R
import com.jalrilio.openbleam.features.dory.server.DoryServer
import com.jalrilio.openbleam.services.common.utils.NotificationUtils.ID

object NotificationUtils {

    private const val NOTIFICATION_CHANNEL_SERVER =
        "com.jalrilio.openbleam.features.dory.notification.channel.server"

    /**
     * Taken from the shared services NotificationUtils.ID, so posting here replaces any
     * notification this app already shows under that id.
     */
    private val notificationId = ID
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private lateinit var notificationManager: NotificationManagerCompat

    fun buildNotification(context: Context, server: DoryServer) {

        // Message text, a space, then host and port, e.g. "<notification_message>
        // example.local:8080".
        val content =
            "${context.resources.getString(R.string.notification_message)} ${server.hostname}:${server.port}"

        // Ongoing with auto-cancel off, so the notification cannot be swiped away or dismissed by
        // a tap; only hideNotification removes it.
        notificationBuilder =
            NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_SERVER)
                .setSmallIcon(context.applicationInfo.icon)
                .setContentTitle(context.resources.getString(R.string.notification_title))
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setOngoing(true)

        // Must follow the builder assignment, because createNotificationChannel calls setChannelId
        // on notificationBuilder.
        this.createNotificationChannel(context)

        this.notificationManager = NotificationManagerCompat.from(context)
    }

    private fun createNotificationChannel(context: Context) {
        // Channels exist only from API 26, so older versions skip both channel creation and
        // setChannelId.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val channelName =
            context.resources.getString(R.string.notification_channel_name)

        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_SERVER,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT
        )

        // Creating a channel whose id already exists does not add a second one, so repeated
        // buildNotification calls keep a single channel.
        context.getSystemService(Context.NOTIFICATION_SERVICE).apply {
            (this as NotificationManager).createNotificationChannel(channel)
        }

        this.notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_SERVER)
    }

    fun showNotification() {
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    /**
     * Cancels by the same id that showNotification posts under.
     */
    fun hideNotification() {
        notificationManager.cancel(notificationId)
    }
}
