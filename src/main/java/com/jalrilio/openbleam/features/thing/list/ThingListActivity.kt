/*
 * Shows the thing list in a fragment inside contentFrame and closes itself when a pairing success
 * event arrives on the bus. The fragment is built from the tenant, workspace id, ubCode, filters
 * and parameter fields of the base activity.
 */
package com.jalrilio.openbleam.features.thing.list

import android.app.Activity
import android.content.ComponentName
import android.os.Bundle

import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.base.BaseThingListActivity
import com.jalrilio.openbleam.features.thing.detail.OnPairingSuccessEvent
import com.jalrilio.openbleam.services.common.data.model.Thing

class ThingListActivity : BaseThingListActivity<Thing>() {

    init {
        // Close the list once a thing has been paired
        mDisposable.addAll(RxBus.listen(OnPairingSuccessEvent::class.java).subscribe {
            finish()
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (title.isNullOrEmpty()) {
            setTitle(resources.getString(R.string.thing_list_title))
        }
    }

    override fun addFragment() {
        // If a fragment is already in contentFrame, for example one restored after recreation, it
        // is reused rather than adding a second one on top.
        val existing = supportFragmentManager.findFragmentById(R.id.contentFrame) as? ThingListFragment
        fragment = existing ?: ThingListFragment.newInstance(tenant, workspaceId, ubCode, filters, parameterFilter, parameterSort)
        if (existing == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.contentFrame, fragment)
            commit()
        }
    }

    companion object {
        /**
         * javaClass here is the companion object's class, so declaringClass is ThingListActivity
         * and the component name points at this activity.
         */
        fun componentName(activity: Activity) = ComponentName(activity.packageName, javaClass.declaringClass?.canonicalName!!)
    }
}
