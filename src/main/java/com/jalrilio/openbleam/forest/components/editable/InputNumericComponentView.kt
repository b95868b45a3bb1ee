/*
 * Numeric variant of the text input. It parses the typed text as a Double, checks it against
 * optional min and max, and stores the Double in value, or null when the text is out of range or
 * unparseable. On attach, it seeds the field from an existing value and builds a tip showing the
 * allowed range. It then installs the text watcher and applies form data and read-only state, in
 * that order.
 */
package com.jalrilio.openbleam.forest.components.editable

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.forest.components.R

import java.math.BigDecimal

class InputNumericComponentView(context: Context) : InputTextComponentView(context) {

    companion object {
        private val LOG = Adele.getLogger(this.toString())
    }

    init {
        inputTextType = "NUMERIC"
        tipTextView.visibility = View.VISIBLE
    }

    /**
     * Bounds are inclusive; a null bound means that side is unbounded.
     */
    var max: Double? = null
    var min: Double? = null
    var step: Double? = null

    private val numericTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            LOG.d()
            validateNumericValue(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            LOG.d()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            LOG.d()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        valueEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
        if (value != null) {
            // value must already be a Double here, otherwise this cast throws.
            val doubleValue = value as Double
            validateNumericValue(doubleValue.toString())

            value?.let {
                val doubleValue = it as Double
                // The watcher is added only further down, so on the first attach this setText does
                // not trigger validation again.
                valueEditText.setText(doubleValue.toString())
                value = doubleValue
            }
        }

        val formatMinValue = min?.let {
            // BigDecimal avoids scientific notation in the tip, e.g. 1.0E7 becomes "10000000".
            BigDecimal(it.toString()).toPlainString()
        } ?: "\u221e"

        val formatMaxValue = max?.let {
            BigDecimal(it.toString()).toPlainString()
        } ?: "\u221e"

        this.tipTextView.text =
            if (min == null && max == null) "" else context.getString(R.string.form_input_numeric_tips, formatMinValue, formatMaxValue)

        // Removing before adding keeps exactly one watcher when the view is attached more than
        // once.
        valueEditText.removeTextChangedListener(numericTextWatcher)
        valueEditText.addTextChangedListener(numericTextWatcher)
        checkFormData()
        toReadOnly()
    }

    override fun checkFormData() {

        // Only value is set; this method does not update the text field.
        if (this.formDataData?.floatValue != null) {
            value = formDataData?.floatValue
        }
    }

    private fun validateNumericValue(value: String) {
        try {
            // Example with min 0 and max 10: "12" exceeds max, so an error is shown and value
            // becomes null; "4.5" is stored as 4.5.
            val doubleValue = value.toDouble()
            // Minimum
            if (min != null && doubleValue < min!!) {
                valueEditText.error = context.getString(R.string.form_validation_invalid_range2, min?.toString() ?: "\u221e", max?.toString() ?: "\u221e")
                this.value = null
            } else if (max != null && doubleValue > this.max!!) {
                // Max
                valueEditText.error = context.getString(R.string.form_validation_invalid_range2, min?.toString() ?: "\u221e", max?.toString() ?: "\u221e")
                this.value = null
            } else {
                this.value = doubleValue
            }
            removeErrorBehavior()
        } catch (e: NumberFormatException) {
            // Empty or non-numeric text, such as "" or "-", clears value without setting an error.
            this.value = null
        }
    }
}
