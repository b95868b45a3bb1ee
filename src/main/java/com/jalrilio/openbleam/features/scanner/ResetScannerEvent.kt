package com.jalrilio.openbleam.features.scanner

/**
 * Asks the scanner to drop the cover shown and the current ubcode.
 */
class ResetScannerEvent
