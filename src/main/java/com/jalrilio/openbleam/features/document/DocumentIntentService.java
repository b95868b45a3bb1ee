/*
 * Cancels a document update notification when its dismiss action fires. An intent with the
 * matching DISMISS action carries the notification id, which is passed to
 * NotificationManagerCompat.cancel. Any other action is ignored. IntentService handles the intents
 * one at a time on a worker thread.
 */
package com.jalrilio.openbleam.features.document;

import android.app.IntentService;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;

public class DocumentIntentService extends IntentService {

    private static final Logger LOG = Adele.getLogger(DocumentIntentService.class.getName());

    public DocumentIntentService() {
        super("DocumentIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LOG.d();
        if (intent != null) {
            final String action = intent.getAction();
			if ("com.jalrilio.openbleam.services.store.notification.action.DISMISS".equals(action)) {
                // Falls back to id 0 if the extra is missing.
                int notificationId = intent.getIntExtra("notificationId", 0);
                handleActionDismiss(notificationId);
            }
        }
    }

    private void handleActionDismiss(int notificationId) {
        LOG.d();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
        notificationManager.cancel(notificationId);
    }

}
