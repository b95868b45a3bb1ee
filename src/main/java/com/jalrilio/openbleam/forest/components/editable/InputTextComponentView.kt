/*
 * Renders a labelled single-field text input whose keyboard, masking and line count follow
 * inputTextType, and copies every edit into the inherited value. All setup happens in
 * onAttachedToWindow, so inputTextType must be assigned before the view is attached, or the
 * lateinit read throws. That method applies the type, shows any existing String value, replaces
 * the text watcher, adds validation when focus is lost, then loads form data and finally applies
 * read-only mode. Because form data is loaded after the watcher is added, its setText also fires
 * onTextChanged and rewrites value.
 */
package com.jalrilio.openbleam.forest.components.editable

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.forest.components.R
import com.jalrilio.openbleam.forest.components.utils.isEmailValid

/**
 * [BaseEditableComponentView] implementation for [InputTextComponent]
 */
open class InputTextComponentView(context: Context): BaseEditableComponentView(context) {
    //Views
    protected var tipTextView: TextView
    protected val valueEditText: EditText

    //Infos
    lateinit var inputTextType: String
    /**
     * Kept so a later attach can remove the previous watcher; without it each attach would add one
     * more listener and every edit would be handled several times.
     */
    private var textWatcher: TextWatcher? = null

    init {
        LOG.d()
        val view = LayoutInflater.from(context).inflate(R.layout.component_inputtext_layout, this, true)
        labelTextView = view.findViewById(R.id.component_inputtext_textView)
        valueEditText = view.findViewById(R.id.component_inputtext_editText)
        tipTextView = view.findViewById(R.id.component_inputtext_tooltip_textView)
        // The tip line starts hidden, and nothing in this class shows it again.
        tipTextView.visibility = View.GONE
    }

    /**
     * If the Form Data exist, it set data from API
     */
    open fun checkFormData() {
        // Only a non-null stored string overrides the field; an empty stored string still replaces
        // the current text.
        if (formDataData?.stringValue != null) {
            valueEditText.setText(formDataData?.stringValue)
            value = formDataData?.stringValue
        }
    }

    /**
     * Check data validation for the EMAIL type
     *
     * @return null if success, an error message if not
     */
    override fun checkDataValidation(): String? =
        if (inputTextType == "EMAIL" && !(value as String?).isNullOrEmpty() && !(value as String).isEmailValid())
            /**
             * Only EMAIL fields are checked, and a null or empty value passes; e.g. a TEXT field
             * always returns null, whatever it holds.
             */
            context.resources.getString(R.string.form_input_text_email_format_invalid)
        else null

    open fun toReadOnly() {
        if (isReadOnly || isPreviewMode) {
            inReadOnly()
            valueEditText.isEnabled = false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        labelTextView.text = this.labelLocalized()
        // Check Type
        when(inputTextType) {
            "TEXT" -> valueEditText.inputType = InputType.TYPE_CLASS_TEXT
            "PHONE" -> valueEditText.inputType = InputType.TYPE_CLASS_PHONE
            "EMAIL" -> valueEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "NUMERIC" -> valueEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            "PASSWORD" -> {
                // Password needs both the input variation and a masking transformation for the
                // characters to be hidden.
                valueEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                valueEditText.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            "PARAGRAPH" -> valueEditText.setLines(5)
            else -> LOG.d()
        }
        // Display value if any
        if (value is String) {
            // Runs before the new watcher is added, so this initial setText does not rewrite
            // value.
            valueEditText.setText(value as String)
        }
        // Listen the text change
        textWatcher?.let { valueEditText.removeTextChangedListener(it) }
        val watcher = object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                LOG.d()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                LOG.d()
            }
            override fun onTextChanged(char: CharSequence?, start: Int, before: Int, count: Int) {
                LOG.d()
                // Each change stores the full current text, so after any edit value is a String,
                // and any error display is cleared.
                value = char.toString()
                removeErrorBehavior()
            }
        }
        textWatcher = watcher
        valueEditText.addTextChangedListener(watcher)
        //Check focus change
        valueEditText.onFocusChangeListener = object: View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                // Validation runs only when focus leaves; a null result leaves any earlier error
                // as it was.
                if (!hasFocus) {
                    checkDataValidation()?.let {
                        valueEditText.error = it
                    }
                }
            }
        }
        // Order matters: form data wins over the value shown above, and read-only comes last so it
        // disables the field after its text is set.
        checkFormData()
        toReadOnly()
    }

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())
    }
}
