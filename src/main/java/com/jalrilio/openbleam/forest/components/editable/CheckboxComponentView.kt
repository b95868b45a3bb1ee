/*
 * Shows a labeled switch whose checked state becomes the component's value, with a mandatory
 * switch storing null when off. On attach, the saved value and then stored form data are pushed
 * into the switch. Only after that may read-only mode detach the switch listeners.
 */
package com.jalrilio.openbleam.forest.components.editable

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.forest.components.R

class CheckboxComponentView : BaseEditableComponentView {


    private var switchCompat: SwitchCompat

    constructor(context: Context) : super(context) {
        LOG.d()
        val rootView = LayoutInflater.from(context).inflate(R.layout.component_checkbox_layout, this, true)
        labelTextView = rootView.findViewById<TextView>(R.id.component_checkbox_textView)
        switchCompat = rootView.findViewById<SwitchCompat>(R.id.component_checkbox_switch)

        switchCompat.setOnCheckedChangeListener { _, isChecked ->
            this.value = if (this.mandatory && !isChecked) {
                null
            } else {
                isChecked
            }
            removeErrorBehavior()
        }
    }

    fun checkFormData() {
        formDataData?.boolValue?.let {
            // Setting isChecked fires the change listener, but the next line then sets value
            // directly, so a stored false stays false even when mandatory.
            this.switchCompat.isChecked = formDataData?.boolValue!!
            this.value = formDataData?.boolValue
        }
    }

    fun toReadOnly() {
        if(isReadOnly || isPreviewMode) {
            inReadOnly()
            this.switchCompat.isEnabled = false
            // Once the listeners are removed, later changes to the switch no longer update value.
            this.switchCompat.setOnClickListener(null)
            this.switchCompat.setOnCheckedChangeListener(null)
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        labelTextView.text = labelLocalized()
        // The cast requires any non-null value to be a Boolean.
        value?.let { switchCompat.isChecked = it as Boolean }
        checkFormData()
        toReadOnly()
    }

    override fun checkDataValidation(): String? {
        // Always returns null for this component.
        return null
    }

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())
    }
}
