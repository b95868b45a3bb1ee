/*
 * Carries a callback string and an optional description; holds no logic.
 */
package com.jalrilio.openbleam.features.scanner

class ScanAndOpenOtherAppEvent(val callback: String, val description: String?)
