/*
 * Shows a text block whose content is the localized label, with a trailing asterisk when
 * mandatory, set each time the view is attached.
 */
package com.jalrilio.openbleam.forest.components

import android.content.Context
import android.view.LayoutInflater

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger

class TextComponentView(context: Context) : BaseComponentView(context) {

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())
    }

    init {
        LOG.d()
        val rootView = LayoutInflater.from(context).inflate(R.layout.component_text_layout, this, true)
        // The label view is bound during construction so the base class can read its text color
        // when the view is attached.
        labelTextView = rootView.findViewById(R.id.component_text_textView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Set the text of the text view to the localized value
        labelTextView.text = labelLocalized()
    }
}
