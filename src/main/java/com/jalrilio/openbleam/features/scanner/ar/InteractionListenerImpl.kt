/*
 * Turns cover interactions into actions: each payload is parsed as a URI and handed to an
 * ActionManager built for one activity with telephone, generic, document, webhook, store, form,
 * thing, service book, list and HTTP handlers. Webhook progress, success and failure are reported
 * as local notifications. Instances come only from the companion get operator, so callers write
 * InteractionListenerImpl[activity], and each call yields a new listener with its own
 * ActionManager.
 */
package com.jalrilio.openbleam.features.scanner.ar

import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.jalrilio.mdk.action.ActionManager
import com.jalrilio.mdk.action.GenericActionHandler
import com.jalrilio.mdk.action.HttpActionHandler
import com.jalrilio.mdk.action.TelActionHandler
import com.jalrilio.mdk.action.WebhookActionHandler
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.cover.CoverEventListenerAdapter
import com.jalrilio.openbleam.features.document.DocumentActionHandler
import com.jalrilio.openbleam.features.document.StoreActionHandler
import com.jalrilio.openbleam.features.list_of.ListActionHandler
import com.jalrilio.openbleam.features.servicebook.ServiceBookActionHandler
import com.jalrilio.openbleam.features.thing.ThingActionHandler
import com.jalrilio.openbleam.forest.FormActionHandler

import java.net.URL

class InteractionListenerImpl private constructor(activity: AppCompatActivity) : CoverEventListenerAdapter() {
	companion object {
        private val LOG = Adele.getLogger(InteractionListenerImpl::class.java.name)

        operator fun get(activity: AppCompatActivity) = InteractionListenerImpl(activity)
    }

	private val actionManager = ActionManager(activity).apply {
		withHandlers(
			TelActionHandler(activity),
			GenericActionHandler(activity),
			DocumentActionHandler(activity),
			WebhookActionHandler(activity, object : WebhookActionHandler.Callback {
				override fun onProgress(url: URL) {
					WebhookActionWithLocalNotification.onProgress(activity, url)
				}

				// The response content is not used; only the URL reaches the notification.
				override fun onSuccess(url: URL, content: String) {
					WebhookActionWithLocalNotification.onSuccess(activity, url)
				}

				override fun onFail(url: URL, error: String) {
					WebhookActionWithLocalNotification.onFail(activity, url)
				}
			}),
			StoreActionHandler.get(activity),
			FormActionHandler.get(activity),
			ThingActionHandler.get(activity),
			ServiceBookActionHandler.get(activity),
			ListActionHandler.get(activity),
			HttpActionHandler(activity)
		)
	}

	override fun onInteraction(ubcode: String?, payload: String?) {
		LOG.d("onInteraction(%s,%s)", ubcode, payload)
		// The ubcode is only logged; which action runs depends solely on the payload URI.
		actionManager.execute(Uri.parse(payload))
	}
}
