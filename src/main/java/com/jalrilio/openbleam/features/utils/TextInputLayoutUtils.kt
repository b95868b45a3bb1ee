package com.jalrilio.openbleam.features.utils

import com.google.android.material.textfield.TextInputLayout

/**
 * Marks a mandatory field: its hint ends with " *".
 */
fun markRequired(textInputLayout: TextInputLayout) {
    textInputLayout.hint = "${textInputLayout.hint} *"
}
