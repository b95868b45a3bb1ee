package com.jalrilio.openbleam.services.auth.event

import com.jalrilio.openbleam.services.auth.OpenBleamUser
import com.jalrilio.openbleam.services.common.event.OpenBleamEvent

/**
 * Published once the signed-in user has been read from the server (me).
 */
class OnUserMeEvent(val user: OpenBleamUser) : OpenBleamEvent()
