/*
 * Registers the store's notification channels on Android 8.0 (API 26) and later, which is where
 * channels exist. createNotificationChannels is the entry point. It creates the channel group
 * first, then registers the list built by getNotificationChannels, whose single updates channel
 * refers to that group by id.
 */
package com.jalrilio.openbleam.services.store.utils;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.jalrilio.openbleam.services.common.utils.NotificationUtils;
import com.jalrilio.openbleam.services.store.R;

import java.util.ArrayList;
import java.util.List;

public class StoreNotificationUtils extends NotificationUtils {

    /**
     * The group creation and the updates channel's setGroup call both use this id, so the two must
     * stay identical.
     */
    private static final String CHANNEL_STORE_GROUP_ID = "com.jalrilio.openbleam.services.store.notification.channel.group";
    /**
     * Public so that code posting store notifications can target this channel. It must match the
     * id registered here.
     */
    public static final String CHANNEL_STORE_UPDATES_ID = "com.jalrilio.openbleam.services.store.notification.channel.updates";

    public static void createNotificationChannels(Context context) {
        // Only usable on API level >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A null manager skips registration with no error raised.
            if (notificationManager != null) {
                // The group is registered before the channels, so the group named by the updates
                // channel already exists when the channels are created.
                createNotificationChannelGroup(context, notificationManager);
                notificationManager.createNotificationChannels(getNotificationChannels(context));
            }
        }
    }

    private static void createNotificationChannelGroup(Context context, NotificationManager notificationManager) {
        String channelName = context.getString(R.string.document_notification_channel_group_name);
        NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(CHANNEL_STORE_GROUP_ID,
                channelName);
        notificationManager.createNotificationChannelGroup(notificationChannelGroup);
    }

    private static List<NotificationChannel> getNotificationChannels(Context context) {
        List<NotificationChannel> channels = new ArrayList<>();
        NotificationChannel downloadChannel = new NotificationChannel(CHANNEL_STORE_UPDATES_ID,
                context.getString(R.string.document_download_notification_channel_update_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        // Places the channel under the group created in createNotificationChannelGroup.
        downloadChannel.setGroup(CHANNEL_STORE_GROUP_ID);
        channels.add(downloadChannel);
        return channels;
    }
}
