package com.jalrilio.openbleam.features.offline

import com.jalrilio.openbleam.common.security.data.PrivilegeEnum
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.offline.OfflineStateOffline
import com.jalrilio.openbleam.services.offline.OpenBleamOffline

/**
 * Offline mode as the screens see it.
 */
object OfflineFeature {

    /**
     * Offline mode is offered to a signed-in user whose organization grants OFFLINE.
     */
    fun isAllowed(): Boolean =
        OpenBleamAuth.getInstance().currentUser?.hasOrganizationPrivilege(PrivilegeEnum.OFFLINE) == true

    /**
     * The app works on the downloaded data.
     */
    fun isActivated(): Boolean = OpenBleamOffline().state() is OfflineStateOffline

    /**
     * How many changes made offline wait to be sent to the server.
     */
    fun requiredSync(): Int = OpenBleamOffline().getAllEvent().blockingGet().size
}
