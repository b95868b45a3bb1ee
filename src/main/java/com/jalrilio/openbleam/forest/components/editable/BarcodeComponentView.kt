/*
 * Lets a form field hold a barcode string that the user types in or that a scanner activity
 * returns. The button starts BarcodeDetectorActivity for a result, tagged with a request code
 * specific to this instance. onActivityResult then writes the detected text into the edit box.
 * Every change to the edit box, typed or set in code, passes through the text watcher, which
 * copies it into value and clears error behavior. On attach the view sets its request code, label,
 * watcher and text, then applies stored form data and finally read-only mode.
 */
package com.jalrilio.openbleam.forest.components.editable

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.vision.barcode.BarcodeDetectorActivity
import com.jalrilio.openbleam.forest.components.OnActivityResultComponentListener
import com.jalrilio.openbleam.forest.components.R
import com.jalrilio.openbleam.services.common.data.model.form.component.BarcodeFormComponent

class BarcodeComponentView: BaseEditableComponentView, OnActivityResultComponentListener {

    private val valueEditText: EditText
    private var tipTextView: TextView
    private var button: ImageButton

    var barcodeTypes: List<BarcodeFormComponent.BarcodeType>? = null
    /**
     * Zero until the view is attached, when onAttachedToWindow derives it from order.
     */
    private var requestCodeForThisInstance: Int = 0

    /**
     * setText calls in code also fire this watcher, so checkFormData and onActivityResult update
     * value through it as well.
     */
    private val valueTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) { LOG.d() }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { LOG.d() }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            LOG.d()
            value = s.toString()
            removeErrorBehavior()
        }
    }


    constructor(context: Context) : super(context) {
        LOG.d()
        val rootView = LayoutInflater.from(context).inflate(R.layout.component_barcode_layout, this, true)
        labelTextView = rootView.findViewById<TextView>(R.id.component_barcode_textView_title)
        valueEditText = rootView.findViewById<EditText>(R.id.component_barcode_editText)
        tipTextView = rootView.findViewById<TextView>(R.id.component_barcode_tooltip_textView)
        button = rootView.findViewById<ImageButton>(R.id.component_barcode_button)
        button.setOnClickListener {
            val i = Intent(context, BarcodeDetectorActivity::class.java).apply {
                putExtra("EXTRA_TITLE", labelTextView.text.toString())
                // The type names are joined with ", "; the extra is null when barcodeTypes is
                // unset.
                putExtra("EXTRA_BARCODE_TYPES", barcodeTypes?.joinToString { it.name })
                // The request code is read at click time, so it reflects the most recent attach.
                putExtra("REQUEST_CODE", requestCodeForThisInstance)
            }
            activity.startActivityForResult(i, requestCodeForThisInstance)
        }
        tipTextView.visibility = GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Request code derived from the component order
        requestCodeForThisInstance = (order + 1) * 201
        labelTextView.text = labelLocalized()
        // Removing the watcher first keeps repeated attaches from registering it twice.
        valueEditText.removeTextChangedListener(valueTextWatcher)
        valueEditText.addTextChangedListener(valueTextWatcher)
        (value as? String)?.let { valueEditText.setText(it) }
        // When stored form data has a string, it replaces the text restored on the line above.
        checkFormData()
        // Runs last, so the fields are disabled only after their text is filled in.
        toReadOnly()
    }


    fun checkFormData(){
        formDataData?.stringValue?.let{
            valueEditText.setText(it)
            value = it
        }
    }

    fun toReadOnly(){
        if(isReadOnly || isPreviewMode) {
            inReadOnly()
            valueEditText.isEnabled = false
            button.isEnabled = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LOG.d()
        // Results with any other request code are ignored, so only the component that launched the
        // scan takes the result.
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeForThisInstance) {
            val value = data?.getStringExtra("EXTRA_BARCODE_DETECTED")
            valueEditText.setText(value)
        }
    }

    override fun checkDataValidation(): String? {
        // Always returns null for this component.
        return null
    }

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())
    }
}
