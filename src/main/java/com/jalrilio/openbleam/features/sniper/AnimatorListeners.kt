package com.jalrilio.openbleam.features.sniper

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger

/**
 * Package-level logger used by RandomPopper; classes with their own LOG shadow it.
 */
internal val LOG: Logger = Adele.getLogger("AnimatorListeners")
