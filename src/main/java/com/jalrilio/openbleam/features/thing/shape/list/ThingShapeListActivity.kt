/*
 * Shows the shape list screen by setting the localized title after the base setup and placing a
 * single ThingShapeListFragment in the content frame.
 */
package com.jalrilio.openbleam.features.thing.shape.list

import android.os.Bundle
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.base.BaseThingListActivity
import com.jalrilio.openbleam.services.common.data.model.Shape

class ThingShapeListActivity : BaseThingListActivity<Shape>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = resources.getString(R.string.thing_shape_list_title)
    }

    override fun addFragment() {
        // Reuses a fragment the manager already holds in contentFrame, as after recreation, and
        // adds a new one only otherwise, so the frame never gets two.
        val existing = supportFragmentManager.findFragmentById(R.id.contentFrame) as? ThingShapeListFragment
        fragment = existing ?: ThingShapeListFragment.newInstance(tenant, workspaceId, ubCode, filters)
        if (existing == null) supportFragmentManager.beginTransaction().add(R.id.contentFrame, fragment).commit()
    }
}
