package com.jalrilio.openbleam.features.event

import com.jalrilio.openbleam.services.auth.OpenBleamUser

/**
 * The signed-in user, or null once nobody is signed in.
 */
class AuthenticatedUserEvent(val user: OpenBleamUser?)
