/*
 * Posts a local notification for each stage of a webhook call, with a stage-specific title and the
 * webhook URL as its text. On Android 8 and later it first registers the cover actions channel.
 * Every notification uses the same id, so a later stage replaces the earlier one instead of
 * stacking.
 */
package com.jalrilio.openbleam.features.scanner.ar

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.jalrilio.openbleam.features.scanner.R

import java.net.URL

object WebhookActionWithLocalNotification {
	fun onProgress(activity: Activity, url: URL) {
		showLocalNotification(activity, R.string.webhook_title_progress, url.toString())
	}

	fun onSuccess(activity: Activity, url: URL) {
		showLocalNotification(activity, R.string.webhook_title_success, url.toString())
	}

	fun onFail(activity: Activity, url: URL) {
		showLocalNotification(activity, R.string.webhook_title_fail, url.toString())
	}

	private fun showLocalNotification(activity: Activity?, titleResId: Int, message: String) {
		activity?.let {
			// Intent
			val intent = Intent()
			val pendingIntent =
				PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

			// Notification
			val notificationChannelId = "com.jalrilio.mdk.notification.channel.cover.actions"
			// Auto cancel removes the notification when the user taps it.
			val builder = NotificationCompat.Builder(activity, notificationChannelId)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(activity.getString(titleResId))
				.setContentText(message)
				.setContentIntent(pendingIntent)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)

			val notificationManager =
				activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

			// Channels exist only from API 26, and creating one whose id already exists does not
			// add a second channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.createNotificationChannel(
					NotificationChannel(
						notificationChannelId,
						activity.getString(R.string.notification_channel_cover_actions_name),
						NotificationManager.IMPORTANCE_DEFAULT
					)
				)

				builder.setChannelId(notificationChannelId)
			}

			// Because the id is fixed, a success or failure notification replaces the progress
			// notification before it, and also any earlier webhook's notification.
			val id = 10001
			notificationManager.notify(id, builder.build())
		}
	}
}
