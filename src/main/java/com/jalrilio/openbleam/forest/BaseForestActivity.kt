/*
 * Shared activity logic for rendering a form: subclasses assign mFormTemplate, then call
 * buildFormTemplate. That method turns each template component into a view, configures it from its
 * type-specific fields, optionally seeds it with saved form data, and appends it with a separator
 * to the components_layout container. Built views are kept in components, and image picker and
 * barcode views are also added to activityResultListeners. reBuildFormTemplate empties the
 * container and both lists before building again, so the lists match the freshly built views.
 * Helper methods show an init error that closes the activity, or a dismissible alert.
 */
package com.jalrilio.openbleam.forest

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.forest.components.BaseComponentView
import com.jalrilio.openbleam.forest.components.ImageComponentView
import com.jalrilio.openbleam.forest.components.OnActivityResultComponentListener
import com.jalrilio.openbleam.forest.components.editable.BarcodeComponentView
import com.jalrilio.openbleam.forest.components.editable.DatePickerComponentView
import com.jalrilio.openbleam.forest.components.editable.ImagePickerComponentView
import com.jalrilio.openbleam.forest.components.editable.ImagePickerComponentView.ImagePickerSource
import com.jalrilio.openbleam.forest.components.editable.InputNumericComponentView
import com.jalrilio.openbleam.forest.components.editable.InputTextComponentView
import com.jalrilio.openbleam.forest.components.editable.SelectPickerComponentView
import com.jalrilio.openbleam.forest.components.utils.labelLocalized
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.common.data.model.form.FormData
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplate
import com.jalrilio.openbleam.services.common.data.model.form.component.BarcodeFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.DatePickerFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.EditableFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.ImageFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.ImagePickerFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.InputNumericFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.InputTextFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.SelectPickerFormComponent

/**
 * Base Activity class for Forest Form
 */
open class BaseForestActivity : AppCompatActivity() {

    /**
     * Must be assigned before buildFormTemplate runs; because it is lateinit, reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var mFormTemplate: FormTemplate

    protected var tenant: String? = null

    /**
     * Filled in template order by buildFormTemplate, one entry per template component; separator
     * views are not stored here.
     */
    protected val components = mutableListOf<BaseComponentView>()

    /**
     * Image picker and barcode components are registered here during buildFormTemplate.
     * reBuildFormTemplate clears this list before the rebuild.
     */
    protected val activityResultListeners = mutableListOf<OnActivityResultComponentListener>()

    companion object {
        // Inside the class, the name BaseForestActivity refers to the companion object, so the
        // logger tag is that object's toString() result.
        val LOG: Logger = Adele.getLogger(BaseForestActivity.toString())
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Left blank until buildFormTemplate sets the localized template title.
        title = ""
    }

    /**
     * Show an error with Toast and close this Activity
     */
    protected fun showInitError(message: String?) {
        LOG.w("An error occurs to retrieve uri parameters. Error message: $message")
        Toast.makeText(this, "An error occurs to open the form", Toast.LENGTH_LONG).show()
        // The Toast is queued before finish(), so it is still displayed after the activity closes.
        finish()
    }

    /**
     * Show a neutral dialog using the given message and title
     */
    fun showNeutralAlertDialog(@StringRes titleId: Int, message: String): AlertDialog {
        val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        alertDialog.setTitle(titleId)
        alertDialog.setMessage(message)
        alertDialog.setNeutralButton(R.string.form_dialog_ok_button) { dialog, _ -> dialog.dismiss() }
        // The dialog is created and shown in one step, and the instance is returned so callers can
        // dismiss or adjust it later.
        return alertDialog.create().apply { show() }
    }

    /**
     * Build the form template from a FormData list.
     * @param formDataList (if not null) could be a draft data of a preview data.
     * @param isPreviewMode applied to the components when formDataList is not empty
     */
    protected fun buildFormTemplate(formDataList: List<FormData.Data>?, isPreviewMode: Boolean?) {
        title = mFormTemplate.title.labelLocalized()

        mFormTemplate.components.forEach { componentDto ->
            val componentType = componentDto.type
            // getComponentByName returns a view for every type and falls back to
            // TextComponentView, so this !! does not throw with the factory as written.
            val baseComponentView = getComponentByName(this, componentType)!!
            baseComponentView.order = componentDto.order
            baseComponentView.labels = componentDto.labels
            // Read from preferences once per component; it is null when no token has been stored.
            val accessToken = OpenBleamServices.getPreference("accessToken", null)
            baseComponentView.accessToken = accessToken
            // Only editable components receive a name, read-only flag, mandatory flag, value and
            // activity; other views are not given these, which matters for the name match further
            // down.
            if (componentDto is EditableFormComponent<*>) {
                baseComponentView.name = componentDto.name
                baseComponentView.isReadOnly = componentDto.isReadOnly
                baseComponentView.mandatory = componentDto.isMandatory
                baseComponentView.value = componentDto.value
                baseComponentView.activity = this

                // Each cast relies on getComponentByName mapping the DTO's type to the matching
                // view class; a mismatch would throw ClassCastException.
                when (componentDto) {
                    is DatePickerFormComponent -> {
                        (baseComponentView as DatePickerComponentView).datePickerType = componentDto.datePickerType.name
                        baseComponentView.fragmentManager = supportFragmentManager
                    }

                    is ImagePickerFormComponent -> {
                        val sources = mutableListOf<ImagePickerSource>()
                        // valueOf throws IllegalArgumentException if a source name has no
                        // ImagePickerSource constant with exactly that name.
                        componentDto.sources.forEach { sources.add(ImagePickerSource.valueOf(it.name)) }
                        (baseComponentView as ImagePickerComponentView).activity = this
                        baseComponentView.sources = sources
                        baseComponentView.maxImagesFromComponent = componentDto.maxImages

                        // Image picker views are kept in activityResultListeners alongside barcode
                        // views; reBuildFormTemplate clears these registrations.
                        val componentListener = baseComponentView as OnActivityResultComponentListener
                        activityResultListeners.add(componentListener)
                    }

                    is InputTextFormComponent -> {
                        (baseComponentView as InputTextComponentView).inputTextType = componentDto.inputTextType
                    }

                    is InputNumericFormComponent -> {
                        (baseComponentView as InputNumericComponentView).min = componentDto.min
                        baseComponentView.max = componentDto.max
                        baseComponentView.step = componentDto.step
                    }

                    is SelectPickerFormComponent -> {
                        val options = mutableListOf<SelectPickerComponentView.SelectPickerOption>()
                        // Each option keeps its value and labels, and the order follows the
                        // template.
                        componentDto.options.forEach { options.add(SelectPickerComponentView.SelectPickerOption(it.value, it.labels)) }
                        (baseComponentView as SelectPickerComponentView).options = options
                    }

                    is BarcodeFormComponent -> {
                        (baseComponentView as BarcodeComponentView).barcodeTypes = componentDto.barcodeTypes
                        val componentListener = baseComponentView as OnActivityResultComponentListener
                        activityResultListeners.add(componentListener)
                    }
                }
            }

            // This check sits outside the editable block, so image URLs are set no matter which
            // branch ran above.
            if (componentDto is ImageFormComponent) {
                (baseComponentView as ImageComponentView).urls = componentDto.urls
            }

            // Init component from a data/draft/preview list
            if (!formDataList.isNullOrEmpty()) {
                // Callers must pass a non-null isPreviewMode whenever formDataList has entries, or
                // this !! throws. With a null or empty list, the flag is never read.
                baseComponentView.isPreviewMode = isPreviewMode!!
                // Saved data is matched by component name: data named "age" fills only the view
                // named "age". On duplicate names the first entry wins, and null is set when no
                // entry matches.
                baseComponentView.formDataData = formDataList.firstOrNull { it.name == baseComponentView.name }
            }

            components.add(baseComponentView)
            findViewById<LinearLayout>(R.id.components_layout).addView(baseComponentView)
            // Every component is followed by its own separator, so the container holds two views
            // per component.
            findViewById<LinearLayout>(R.id.components_layout).addView(lineSeparatorView(this@BaseForestActivity))
        }
        LOG.d()
    }

    /**
     * Clear and rebuild the form template, by default without the draft data
     */
    protected fun reBuildFormTemplate(formDataList: List<FormData.Data>? = null, isPreviewMode: Boolean? = true) {
        LOG.d()
        // Views, components and listeners are all cleared first; skipping any of them would leave
        // duplicates once buildFormTemplate appends again.
        findViewById<LinearLayout>(R.id.components_layout).removeAllViews()
        components.clear()
        activityResultListeners.clear()
        // With the default arguments formDataList is null, so views are built without saved data
        // and isPreviewMode is never applied.
        buildFormTemplate(formDataList, isPreviewMode)
        // This Toast is shown after every rebuild, whatever data was passed.
        Toast.makeText(this, R.string.form_draft_reset_success, Toast.LENGTH_SHORT).show()
    }
}
