/*
 * Builds the scanner menu entry that opens the thing detail screen for a given thing. Its click
 * handler starts ThingDetailActivity with the "id" and "tenant" extras, which that activity's
 * extras branch reads.
 */
package com.jalrilio.openbleam.features.thing.detail

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jalrilio.openbleam.features.scanner.BusinessMenuAction
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.services.common.data.model.Thing

/**
 * Thing Machine's action that disclose thing's attributes.
 */
class ThingDetailBusinessMenuAction(override val icon: Int, override val text: Int, override val onClickListener: View.OnClickListener) : BusinessMenuAction {

    companion object {
        /**
         * Get the action parametrized for this feature.
         */
        fun get(activity: AppCompatActivity, thing: Thing, tenant: String): ThingDetailBusinessMenuAction {
            return ThingDetailBusinessMenuAction(R.drawable.ic_thing_white_24dp, R.string.thing_scanner_action,
                    onClickListener = View.OnClickListener {
                        val intent = Intent(activity, ThingDetailActivity::class.java)
                        // The activity reads "id" with getStringExtra, so the id must be put as a
                        // String.
                        intent.putExtra("id", thing.id.toString())
                        intent.putExtra("tenant", tenant)
                        // A negative request code means no result is delivered back to the caller.
                        activity.startActivityForResult(intent, -1, null)
                    })
        }
    }

}
