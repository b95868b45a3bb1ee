package com.jalrilio.openbleam.features.scanner

/**
 * What the scanner's camera and cover buttons ask of the scanner page.
 */
interface CameraActionsViewListener {
    fun onFullScreenButton()
    fun onClearButton()
    fun onSniperMode()
}
