package com.drarivex.id.android.user.main

import androidx.fragment.app.Fragment
import com.jalrilio.openbleam.common.security.data.PrivilegeEnum
import com.jalrilio.openbleam.features.scanner.MainPagerFragment
import com.jalrilio.openbleam.services.auth.OpenBleamAuth

class MainScannerPagerFragment: MainPagerFragment() {

    /**
     * The pager asks twice (its adapter and onViewCreated): one page is made and kept, so no second
     * fragment listens for back presses without an engine.
     */
    private var willowFragment: DrarivexWillowFragment? = null

    /**
     * Only a signed-in user holding the MANAGE_WS organization privilege gets the workflow page.
     * Otherwise this returns null.
     */
    override fun getFutureFragment(): Fragment? {
        val authentication = OpenBleamAuth.getInstance()!!
        val futureFragment = authentication.currentUser
        if (futureFragment != null && futureFragment.hasOrganizationPrivilege(PrivilegeEnum.MANAGE_WS)) {
            return willowFragment ?: DrarivexWillowFragment().also { willowFragment = it }
        }
        return null
    }

}
