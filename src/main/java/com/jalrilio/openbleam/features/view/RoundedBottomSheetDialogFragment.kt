package com.jalrilio.openbleam.features.view

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrilio.openbleam.features.core.R

/**
 * A bottom sheet with rounded top corners.
 */
open class RoundedBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun getTheme(): Int = R.style.RoundedBottomSheetDialog
}
