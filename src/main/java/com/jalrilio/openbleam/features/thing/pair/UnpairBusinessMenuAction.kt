/*
 * Menu action that opens UnpairActivity for a given thing. The companion factory sets the icon and
 * label. It also builds a click listener that passes the URL-encoded thing id, the thing name and
 * the ubcode, which are the extras UnpairActivity reads.
 */
package com.jalrilio.openbleam.features.thing.pair

import android.content.Intent
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.jalrilio.openbleam.features.scanner.BusinessMenuAction
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.services.common.data.model.Thing
import java.net.URLEncoder

class UnpairBusinessMenuAction(@DrawableRes override val icon: Int, @StringRes override val text: Int,override val onClickListener: View.OnClickListener) : BusinessMenuAction {

    companion object {
        fun get(activity: AppCompatActivity, thing: Thing, ubcode: String) : UnpairBusinessMenuAction {
            return UnpairBusinessMenuAction(
                    R.drawable.ic_link_white_24dp,
                    R.string.unpairing_scanner_action,
                    View.OnClickListener {
                        // A negative request code means Android delivers no result back to the
                        // caller; thingId is URL-encoded here and decoded again in UnpairActivity.
                        activity.startActivityForResult(Intent(activity, UnpairActivity::class.java).apply {
                            this.putExtra("thingId", URLEncoder.encode(thing.id.toString(), "UTF-8"))
                            this.putExtra("thingName", thing.name)
                            this.putExtra("ubcode", ubcode)
                        }, -1)
                    }
            )
        }
    }
}
