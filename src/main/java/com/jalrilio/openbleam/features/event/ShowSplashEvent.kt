package com.jalrilio.openbleam.features.event

/**
 * Asks the scanner to show the cover of ubcode (null: the current one).
 */
class ShowSplashEvent(val ubcode: String?, val resetActions: Boolean = true)
