/*
 * Shows a divider whose text is the localized label, set each time the view is attached.
 */
package com.jalrilio.openbleam.forest.components

import android.content.Context
import android.view.LayoutInflater

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger

class DividerComponentView(context: Context) : BaseComponentView(context) {

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())
    }

    init {
        LOG.d()
        // Inflating with attachToRoot true adds the layout as a child of this view, so the lookup
        // searches the inflated children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.component_divider_layout, this, true)
        labelTextView = rootView.findViewById(R.id.component_divider_textView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Set the text of the divider view to the localized value
        labelTextView.text = labelLocalized()
    }
}
