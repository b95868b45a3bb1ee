/*
 * Shows a labelled text that opens a SpinnerDialog listing the localized labels of options;
 * picking an entry stores that option's value and shows its label. Dialog positions map to options
 * by index, since the labels are collected in options order. On attach an existing String value is
 * matched to an option, then stored form data is matched, and finally read-only mode disables the
 * text. options must be assigned before the view is attached.
 */
package com.jalrilio.openbleam.forest.components.editable

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.forest.components.R
import com.jalrilio.openbleam.forest.components.utils.labelLocalized
import `in`.galaxyofandroid.spinerdialog.OnSpinerItemClick
import `in`.galaxyofandroid.spinerdialog.SpinnerDialog

/**
 * [BaseEditableComponentView] implementation for [SelectPickerComponent]
 */
class SelectPickerComponentView(context: Context): BaseEditableComponentView(context) {
    // Views
    private var valueTextView: TextView

    // Infos
    lateinit var options: List<SelectPickerOption>

    init {
        LOG.d()
        val view = LayoutInflater.from(context).inflate(R.layout.component_selectlist_layout, this, true)
        labelTextView = view.findViewById(R.id.component_selectlist_textView)
        valueTextView = view.findViewById(R.id.component_selectlist_textView_selection)
    }

    /**
     * If the Form Data exist, it set data from API
     */
    fun checkFormData() {
        if (formDataData?.stringValue != null) {
            // A stored value that matches no option leaves both the shown text and value
            // unchanged.
            setSelectionByValue(formDataData?.stringValue!!)
        }
    }


    fun toReadOnly() {
        if (isReadOnly || isPreviewMode) {
            inReadOnly()
            valueTextView.isEnabled = false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        labelTextView.text = this.labelLocalized()

        //Get all label in options
        val optionsLabel = ArrayList<String>();
        options.forEach {
            optionsLabel.add(it.labels.labelLocalized())
        }

        //Open dropdown on click
        val spinner = SpinnerDialog(
            activity,
            optionsLabel,
            activity.resources.getString(R.string.form_selectpicker_spinner_dialog_title)
        )
        spinner.setShowKeyboard(false)
        // position indexes options directly because optionsLabel was built from options in the
        // same order.
        spinner.bindOnSpinerListener(object : OnSpinerItemClick {
            override fun onClick(item: String, position: Int) {
                value = options[position].value
                setValueTextViewByPosition(position)
            }
        })
        valueTextView.setOnClickListener {
            spinner.showSpinerDialog()
        }

        // Failures while restoring the value are logged and swallowed so the rest of the attach
        // still runs.
        try {
            if (value is String) {
                setSelectionByValue(value as String)
            }
        }
        catch (e: Exception) {
            LOG.e(e)
        }
        // Runs after the restore above, so a matching form value replaces the earlier selection.
        checkFormData()
        toReadOnly()
    }

    private fun setSelectionByValue(value: String) {
        // Every option is checked without stopping, so if several share a value the last one wins;
        // e.g. values A, B, A with value A end showing index 2.
        options.forEachIndexed { index, option ->
            if (option.value == value) {
                setValueTextViewByPosition(index)
                this.value = options[index].value
            }
        }
    }

    private fun setValueTextViewByPosition(position: Int) {
        valueTextView.text = options[position].labels.labelLocalized()
        removeErrorBehavior()
    }

    /**
     * Any selection, including none, is accepted.
     */
    override fun checkDataValidation(): String? =
        null

    class SelectPickerOption(
        val value : String?,
        val labels : Map<String,String>?) {

        override fun equals(other: Any?): Boolean {

            if(this === other) return true

            if(javaClass != other?.javaClass) return false

            other as SelectPickerOption

            if(value!= other.value) return false
            if(labels != other.labels) return false

            return true
        }

        /**
         * Combines the same two fields that equals compares, with null counting as 0, so equal
         * options get equal hashes.
         */
        override fun hashCode(): Int {
            var result = value?.hashCode()?:0
            result = 31 * result + (labels?.hashCode() ?:0)
            return result
        }

        override fun toString(): String = labels.labelLocalized()
    }

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())
    }

}
