package com.jalrilio.openbleam.services.common.auth

import com.jalrilio.openbleam.services.common.event.OpenBleamEvent

/**
 * Published when the server refuses the session and the refresh token could not renew it.
 */
class OnKeycloakLogoutEvent : OpenBleamEvent()
