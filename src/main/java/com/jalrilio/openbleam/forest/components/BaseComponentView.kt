/*
 * Base class for form component views that shows a label and tracks error and read-only styling.
 * Each subclass inflates its layout and assigns labelTextView in init, which must happen before
 * attach because the lateinit field is read there. On attach the label's current color is stored,
 * inError turns the label red, and removeErrorBehavior restores the stored color.
 */
package com.jalrilio.openbleam.forest.components

import android.app.Activity
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import com.jalrilio.openbleam.forest.components.utils.labelLocalized
import com.jalrilio.openbleam.services.common.data.model.form.FormData

import java.util.Locale

abstract class BaseComponentView(context: Context) : LinearLayout(context) {

    var name: String? = null
    var labels: Map<String, String>? = null
    var labelTextVieDefaultTextColor: Int = 0
    var value: Any? = null // Form value
    lateinit var labelTextView: TextView
    var locale: Locale? = null
    var order: Int = 0
    var mandatory: Boolean = false
    var accessToken: String? = null
    public var formDataData: FormData.Data? = null
    var isReadOnly: Boolean = false
    var isPreviewMode: Boolean = false

    // Which indicates that the binary associated to the value is loaded and can be used directly without
    // any api call
    var isBinaryValue: Boolean = false

    lateinit var activity: Activity

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // This runs on every attach, so it stores whatever color the label has at that moment.
        labelTextVieDefaultTextColor = labelTextView.currentTextColor
    }

    /**
     * The label comes from the labels extension, and a suffix marks required fields, so a
     * mandatory field labelled "Name" reads "Name *".
     */
    fun labelLocalized(): String {
        val mandatoryText = if (mandatory) " *" else ""
        return labels.labelLocalized() + mandatoryText
    }

    fun inError() {
        labelTextView.setTextColor(resources.getColor(R.color.red_65))
    }

    /**
     * The tinted background is set only when isReadOnly is true; nothing here clears it when the
     * flag is false.
     */
    fun inReadOnly() {
        if (isReadOnly) {
            setBackgroundColor(resources.getColor(R.color.opacity_10))
        }
    }

    fun removeErrorBehavior() {
        labelTextView.setTextColor(labelTextVieDefaultTextColor)
    }

}
