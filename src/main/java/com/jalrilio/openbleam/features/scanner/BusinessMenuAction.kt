package com.jalrilio.openbleam.features.scanner

import android.view.View

/**
 * An entry of the scanner's business menu: its icon, its label and what a tap on it does.
 */
interface BusinessMenuAction {
    val icon: Int
    val text: Int
    val onClickListener: View.OnClickListener
}
