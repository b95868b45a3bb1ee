/*
 * Runs one form screen: it reads a form template id, thing id and tenant from intent extras or the
 * intent data URI, loads any saved draft synchronously, then resolves the template from offline
 * storage or through OpenBleamForm on the io scheduler and renders it on the main thread. Submit,
 * cancel and reset each go through a confirmation dialog. Submit and draft saving both collect
 * input through getComponentsData, which validates every editable component before anything is
 * sent or stored. The ids, tenant, loaded draft and mFormTemplate are shared by these paths, so
 * the ids must be assigned in onCreate before any fetch, submit or draft call. Location updates
 * start only after Dexter reports that every requested permission is granted.
 */
package com.jalrilio.openbleam.forest.template

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.offline.OfflineFeature
import com.jalrilio.openbleam.features.offline.OnOfflineDataMutatedEvent
import com.jalrilio.openbleam.forest.BaseComponentException
import com.jalrilio.openbleam.forest.BaseForestActivity
import com.jalrilio.openbleam.forest.ComponentDataValidationException
import com.jalrilio.openbleam.forest.ComponentMandatoryException
import com.jalrilio.openbleam.forest.R
import com.jalrilio.openbleam.forest.components.editable.BaseEditableComponentView
import com.jalrilio.openbleam.forest.components.editable.ImagePickerComponentView
import com.jalrilio.openbleam.forest.components.editable.SelectPickerComponentView
import com.jalrilio.openbleam.forest.components.editable.SignatureComponentView
import com.jalrilio.openbleam.services.common.data.model.form.FormData
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplate
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplateDraft
import com.jalrilio.openbleam.services.common.data.request.ComponentDataInput
import com.jalrilio.openbleam.services.form.OpenBleamForm
import com.jalrilio.openbleam.services.location.OpenBleamLocation
import com.jalrilio.openbleam.services.offline.service.form.OpenBleamOfflineForm

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URI

/**
 * Activity that displays and handles form elements and user interactions.
 */
class FormTemplateActivity : BaseForestActivity() {

    /**
     * Becomes true only when a Dexter report says all permissions are granted and is never set
     * back to false, so onStart and onStop use it to decide whether to start or stop location
     * updates.
     */
    private var mLocationPermissionGranted: Boolean = false
    /**
     * Holds the draft loaded in fetchFormTemplate. A non-null value means there is a draft to
     * remove after a successful submit, and it is cleared once that removal succeeds.
     */
    private var formTemplateDraft: FormTemplateDraft? = null
    /**
     * Built on first use and then reused for every later cancel or back press.
     */
    private var mQuitDialog: AlertDialog? = null
    private var mResetDialog: AlertDialog? = null
    /**
     * Assigned in onCreate from extras or data. Reading it before assignment throws, which is why
     * the offline branch in fetchFormTemplate checks isInitialized.
     */
    private lateinit var formTemplateId: URI
    private lateinit var thingId: URI
    private var mOpenBleamLocation: OpenBleamLocation? = null
    /**
     * Kept so onDestroy can dispose an in-flight template load, which stops its callbacks from
     * touching views or dialogs after the activity is gone.
     */
    private var formTemplateDisposable: Disposable? = null
    /**
     * Each of these getters calls findViewById on every access, so nothing is cached and each
     * access returns whatever view the current layout holds.
     */
    private val cancel_button get() = findViewById<View>(R.id.cancel_button)
    private val reset_button get() = findViewById<View>(R.id.reset_button)
    private val submit_button get() = findViewById<View>(R.id.submit_button)
    private val progress_layout get() = findViewById<View>(R.id.progress_layout)
    private val progress_message get() = findViewById<TextView>(R.id.progress_message)
    private val main_layout get() = findViewById<View>(R.id.main_layout)
    private val scrollView get() = findViewById<ScrollView>(R.id.scrollView)

    /**
     * Seeks for intent extras [formTemplateId] and [thingId] (and [tenant]) to
     * fetch backend form template.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.form_template_act)
        super.onCreate(savedInstanceState)
        cancel_button.setOnClickListener { showCancelAlertDialog() }
        reset_button.setOnClickListener { showResetAlertDialog() }
        submit_button.setOnClickListener { submitForm() }
        if (intent != null) {
            // Either source is enough. When both are present, the data block runs second and its
            // values overwrite those taken from the extras.
            if (intent.extras != null || intent.data != null) {
                val data = intent.data
                try {
                    if (intent.extras != null) {
                        // A missing extra gives a null string, and URI.create then throws. The
                        // catch below turns that into an init error instead of a crash.
                        formTemplateId = URI.create(intent.getStringExtra("id"))
                        thingId = URI.create(intent.getStringExtra("thingId"))
                        // The tenant is read from the data URI even on this path, so with extras
                        // alone and no data it ends up null.
                        tenant = data?.getQueryParameter("tenant")
                    }
                    if (intent.data != null) {
                        formTemplateId = URI(data?.getQueryParameter("id"))
                        thingId = URI(data?.getQueryParameter("thingId"))
                        tenant = data?.getQueryParameter("tenant")
                    }

                    // An empty parameter still parses into a URI whose string form is empty. For
                    // example, "id=" produces an empty string here and is rejected by this
                    // explicit check.
                    if (TextUtils.isEmpty(formTemplateId.toString())
                            || TextUtils.isEmpty(thingId.toString())) {
                        throw IllegalArgumentException(
                                "An error occurs to retrieve 'formTemplateId', " +
                                        "'thingId' or 'tenant' uri parameters.")
                    }

                    // Reached only when the ids parse. If init fails, this stays null and the
                    // later ?. calls to start or stop location do nothing.
                    mOpenBleamLocation = OpenBleamLocation.getInstance(this)
                    fetchFormTemplate()
                } catch (e: Exception) {
                    showInitError(e.message)
                }
            } else {
                showInitError("Forest required intent extra and data. Check documentation.")
            }
        } else {
            showInitError("Forest required intent extra and data. Check documentation.")
        }

        // Runs whether or not init succeeded, so the permission prompt can appear behind an init
        // error.
        checkPermissions(listOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // Only the home/up item is intercepted, and it leads to the same exit confirmation as
            // the back button.
            item.itemId != android.R.id.home -> super.onOptionsItemSelected(item)
            else -> {
                showCancelAlertDialog()
                true
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Before permission is granted nothing starts here. The first start then happens from the
        // Dexter callback once all permissions are granted.
        if (mLocationPermissionGranted) {
            mOpenBleamLocation?.startLocationUpdates()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mLocationPermissionGranted) {
            mOpenBleamLocation?.stopLocationUpdates()
        }
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so no template callback runs during or after teardown.
        formTemplateDisposable?.dispose()
        super.onDestroy()
    }

    private fun checkPermissions(permissions: Collection<String>) {
        Dexter.withContext(this)
                .withPermissions(permissions)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        // Once the flag is true it stays true, and a later report cannot revert
                        // it. A null report makes the !! throw.
                        if (!mLocationPermissionGranted) {
                            mLocationPermissionGranted = report?.areAllPermissionsGranted()!!
                        }
                        if (mLocationPermissionGranted) {
                            mOpenBleamLocation?.startLocationUpdates()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest>,
                        token: PermissionToken?
                    ) {
                        // Continues straight to the system prompt without showing any rationale UI
                        // of its own.
                        token?.continuePermissionRequest()
                    }
                })
                .check()
    }

    /**
     * Fetch, if one exists for [formTemplateId] and [thingId], the form draft to prefill form
     * inputs. Fetch backend form with corresponding [formTemplateId] and [thingId] resolved. If
     * this fails, an error is displayed to the user and the activity closes. If everything goes
     * fine, backend form is then converted to be displayed on device screen.
     */
    private fun fetchFormTemplate() {
        LOG.i()
        // Filled from the draft's values. If it stays empty, the form is built without a draft and
        // no apply snackbar is shown.
        val formDataListFromDraft = arrayListOf<FormData.Data>()
        try {
            // blockingGet waits on the calling thread, which is the main thread when called from
            // onCreate. Any failure here is only logged, and the form still loads without a draft.
            formTemplateDraft = OpenBleamForm.getInstance()
                    .getFormTemplateDraft(formTemplateId, thingId)
                    .blockingGet()
            if (formTemplateDraft?.values?.isNotEmpty() == true) {
                formTemplateDraft?.values!!.forEach {
                    // Each cast fills only the slot matching the value's runtime type and leaves
                    // the others null. For example, "abc" sets only fieldValue, 42 sets only
                    // fieldIntegerValue and true sets only fieldBooleanValue. The List cast is
                    // unchecked after erasure, so any List instance passes it.
                    val fieldValue = try { it.value as String } catch (e: ClassCastException) { null }
                    val fieldIntegerValue = try { it.value as Int } catch (e: ClassCastException) { null }
                    val fieldDecimalValue = try { it.value as Double } catch (e: ClassCastException) { null }
                    val fieldBooleanValue = try { it.value as Boolean } catch (e: ClassCastException) { null }
                    val fieldValueArrayList =
                            try { it.value as List<String> } catch (e: ClassCastException) { null }

                    val data = FormData.Data(
                            it.key, fieldValue, fieldIntegerValue, fieldDecimalValue,
                            fieldBooleanValue, fieldValueArrayList)
                    formDataListFromDraft.add(data)
                }
            }
        } catch (e: Exception) {
            LOG.w(e)
        }

        // The same Single chain serves both sources. The offline source is used only when the
        // feature is on and both ids are set, and it does not take the tenant.
        formTemplateDisposable = when {
            OfflineFeature.isActivated()
                    && this::formTemplateId.isInitialized && this::thingId.isInitialized ->
                OpenBleamOfflineForm().resolvedFormTemplate(formTemplateId, thingId)
            else -> OpenBleamForm.getInstance()
                    .resolvedFormTemplate(tenant, formTemplateId, thingId)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    progress_layout.visibility = View.VISIBLE
                    main_layout.visibility = View.GONE
                }
                .doOnError {
                    // Dismissing the load error dialog finishes the activity, so a failed load
                    // never leaves an empty form open, provided a dialog was returned.
                    showNeutralAlertDialog(
                            com.jalrilio.openbleam.forest.R.string.form_error_title,
                            getString(R.string.form_load_error_message, it.message)
                    )?.setOnDismissListener {
                        finish()
                    }
                }
                .doOnSuccess { buildFormTemplate(it,
                    formDataListFromDraft) }
                .doFinally { progress_layout.visibility = View.GONE }
                .subscribe()
    }

    private fun buildFormTemplate(
        formTemplate: FormTemplate,
        formDataListFromDraft: List<FormData.Data>
    ) {
        // Convert backend form to forest form for display.
        mFormTemplate = formTemplate
        // Component views are built from the template together with the draft values, and the form
        // is shown only after they exist.
        buildFormTemplate(formDataListFromDraft, false)
        main_layout.visibility = View.VISIBLE

        // If a draft exists, display this information to the user with a snackbar containing an
        // "apply" button. It reset componentsDataSet and reload widgets thanks to the draft.
        if (formDataListFromDraft.isNotEmpty()) {
            Snackbar
                    .make(main_layout, R.string.form_draft_apply_message, Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(this,
                            R.color.colorPrimary)
                    )
                    .setAction(R.string.form_draft_apply_action) {
                        // The snackbar's apply action rebuilds the form. It lasts LENGTH_LONG,
                        // after which the form keeps the values it was built with.
                        reBuildFormTemplate(null, false)
                    }
                    .show()
        }
    }

    /**
     * Check user inputs with generic data validators (based on regex or type). If data are valid,
     * an alert dialog is displayed to the user to ask him if whether he wants to submit form.
     * If so, form data are sent to backend and, if everything goes fine, a success dialog is
     * displayed to the user and activity is finished (return to previous activity).
     *
     * If at least one invalid data field is found user is scrolled to invalid form field component
     * and an error dialog is displayed to inform user that an error occurs during data validation.
     *
     * Possible error type :
     * - [ComponentMandatoryException] -> user has not filled all mandatory inputs.
     * - [ComponentDataValidationException] -> user has wrongly filled inputs.
     */
    private fun submitForm() {
        LOG.i()
        try {
            // Validation runs with mandatory checks before any dialog appears, and the values are
            // captured now. Edits made while the confirmation dialog is open are therefore not
            // sent.
            val componentsData = getComponentsData(true)
            val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
            builder.setTitle(R.string.form_send_title)
            builder.setMessage(R.string.form_send_confirmation_message)
            builder.setNegativeButton(R.string.form_send_cancel_button) { dialog, _ ->
                dialog.dismiss()
            }
            builder.setPositiveButton(R.string.form_send_send_button) { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed first, then the captured values are sent.
                createFormData(componentsData)
            }
            builder.create().show()
        } catch (e: BaseComponentException) {
            scrollToComponentAndShowErrorDialog(e)
        }
    }

    private fun createFormData(componentsData: List<ComponentDataInput<Any>>) {
        when {
            // Like the template load, the offline path does not use the tenant.
            OfflineFeature.isActivated() ->
                OpenBleamOfflineForm().createFormData(
                        formTemplateId,
                        thingId,
                        componentsData)
            else -> OpenBleamForm.getInstance().createFormData(
                    tenant,
                    formTemplateId,
                    thingId,
                    componentsData)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    LOG.d()
                    main_layout.visibility = View.GONE
                    progress_message.text = getString(R.string.form_send_loading)
                    progress_layout.visibility = View.VISIBLE
                }
                .doOnError {
                    // On failure the form is shown again so the user can correct it or retry,
                    // while doFinally hides the spinner.
                    LOG.e(it)
                    showNeutralAlertDialog(R.string.form_error_title,
                            getString(R.string.form_send_error_message, it.message))
                    main_layout.visibility = View.VISIBLE
                }
                .doOnSuccess {
                    LOG.d()
                    // Dismissing the success dialog finishes the activity and returns to the
                    // previous screen.
                    showNeutralAlertDialog(
                            R.string.form_send_title,
                            getString(R.string.form_send_success_message)
                    )?.setOnDismissListener { finish() }
                    // Draft removal and both bus events fire right after the dialog is shown,
                    // without waiting for it to be dismissed.
                    removeDraftIfExists()
                    RxBus.publish(OnFormDataCreatedEvent())
                    RxBus.publish(OnOfflineDataMutatedEvent())
                }
                .doFinally {
                    progress_layout.visibility = View.GONE
                }
                .subscribe()
    }

    /**
     * Iterate over views of activity to find all form inputs user has to fill and push them into
     * a list.
     *
     * @param isThrowMandatoryException Whether an Exception should be thrown when a mandatory
     * field is detected as missing.
     */
    private fun getComponentsData(isThrowMandatoryException: Boolean):
            MutableList<ComponentDataInput<Any>> {
        // Entries keep the order of components, and only editable components that pass validation
        // are added.
        val componentsDataSet = mutableListOf<ComponentDataInput<Any>>()

        // The exception is stored rather than thrown, so the loop visits every component and marks
        // each missing mandatory field in error before anything is thrown.
        var baseComponentException: BaseComponentException? = null
        components.forEach {
            if (it is BaseEditableComponentView) {
                val value = it.value

                /**
                 * Checks whether a mandatory field is missing. If so, user is inform about this.
                 * If state is invalid (null or empty), an mandatory exception is generated
                 * across component to inform user cursor highlights this error. As far we points
                 * out first invalid field.
                 */
                when {
                    (value == null || (value is String && value.isEmpty())) && it.mandatory -> {
                        // When the flag is false, as in draft saving, a missing mandatory field is
                        // neither marked nor added to the data set; it is simply left out.
                        if (isThrowMandatoryException) {
                            it.inError()
                            // Only the first missing mandatory field builds a message, so the
                            // dialog names that field while every missing field is still marked by
                            // inError.
                            if (baseComponentException == null) {
                                val message = when (it) {
                                    is ImagePickerComponentView -> {
                                        getString(
                                            R.string.form_validation_picker_mandatory,
                                            it.labelLocalized()
                                        )
                                    }
                                    is SelectPickerComponentView -> {
                                        getString(
                                            R.string.form_validation_select_mandatory,
                                            it.labelLocalized()
                                        )
                                    }
                                    is SignatureComponentView -> {
                                        getString(R.string.form_validation_signature_mandatory)
                                    }
                                    else -> {
                                        getString(
                                            R.string.form_validation_field_mandatory,
                                            it.labelLocalized()
                                        )
                                    }
                                }
                                baseComponentException =
                                        ComponentMandatoryException(message, it)
                            }
                        }
                    }

                    /**
                     * Else, for a non mandatory or correctly filled mandatory field we perform a
                     * data validation. If it's valid (according to the component) we keep value,
                     * otherwise we inform user about that and generates a component exception.
                     */
                    else -> {
                        // A null or empty result means the value is valid. Any other text is the
                        // reason, and it is placed into the generic validation message.
                        val isValid = it.checkDataValidation()
                        // This check runs in draft mode as well, so an invalid value also blocks
                        // saving a draft.
                        if (isValid.isNullOrEmpty()) {
                            componentsDataSet.add(
                                    ComponentDataInput(
                                            it.name,
                                            value,
                                            it.isBinaryValue
                                    )
                            )
                        } else {
                            val message = getString(
                                R.string.form_validation_generic, isValid, it.labelLocalized()
                            )
                            baseComponentException =
                                ComponentDataValidationException(message, it)
                        }
                    }
                }
            }
        }

        // It is thrown only after the full pass. The caller then receives no data at all, only the
        // exception carrying the component to scroll to.
        baseComponentException?.let { throw baseComponentException as BaseComponentException }
        return componentsDataSet
    }

    private fun showCancelAlertDialog() {
        // setCancelable(false) means back presses and outside touches cannot dismiss the dialog,
        // so the user has to choose stay, save as draft or quit.
        if (mQuitDialog == null) {
            val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
            mQuitDialog = builder
                .setCancelable(false)
                .setTitle(R.string.form_exit_yes)
                .setMessage(R.string.form_exit_message)
                .setNegativeButton(R.string.form_exit_no) { dialog, _ ->
                    dialog.dismiss()
                }
                .setNeutralButton(R.string.form_exit_neutral) { dialog, _ ->
                    dialog.dismiss()
                    // Saving as draft runs after dismissal. It can still be stopped by a
                    // validation error, which scrolls to the failing field and leaves the activity
                    // open.
                    saveAsDraft()
                }
                .setPositiveButton(R.string.form_exit_yes) { _, _ ->
                    finish()
                }
                .create()
        }
        mQuitDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to each registered listener, and a null entry makes the !!
        // throw.
        activityResultListeners.forEach { it!!.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onBackPressed() {
        // Back never finishes the activity directly. It only finishes through the dialog's quit
        // button or after a successful draft save.
        showCancelAlertDialog()
    }

    /**
     * If user wants to save form data as draft this method is called. It takes all user inputs
     * and stores them with [mFormTemplate], in order to be later reloaded prefilling inputs when
     * user re-open activity and select same form corresponding to same thing.
     */
    private fun saveAsDraft() {
        LOG.d()
        // With mandatory checks off, only data validation failures land here. The function returns
        // the Unit result of the error dialog helper and stops.
        val componentsData = try { getComponentsData(false) } catch (e: BaseComponentException) {
            return scrollToComponentAndShowErrorDialog(e)
        }
        // Drafts always go through OpenBleamForm, whether or not the offline feature is on. The
        // call is keyed on the template and thingId, without the tenant.
        OpenBleamForm.getInstance()
            .storeFormTemplateAsDraft(mFormTemplate, thingId, componentsData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                LOG.d()
                main_layout.visibility = View.GONE
                progress_message.text = getString(R.string.form_draft_saving)
                progress_layout.visibility = View.VISIBLE
            }
            .doOnError {
                // On failure the error is only logged and the form is shown again. The user sees
                // no message.
                LOG.e(it)
                progress_layout.visibility = View.GONE
                main_layout.visibility = View.VISIBLE
            }
            .doOnSuccess {
                // There is no doFinally, so on success the spinner stays visible until the
                // activity closes.
                finish()
                Toast.makeText(this, R.string.form_draft_saved, Toast.LENGTH_LONG).show()
            }
            .subscribe()
    }

    /**
     * Called after a successful submit. It does nothing when no draft was loaded.
     */
    fun removeDraftIfExists() {
        LOG.d()
        if (formTemplateDraft != null) {
            OpenBleamForm.getInstance()
                .removeFormTemplateDraft(formTemplateDraft!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { formTemplateDraft = null }
                .subscribe()
        }
    }

    private fun showResetAlertDialog() {
        if (mResetDialog == null) {
            // Built on first use and reused afterwards, like the quit dialog.
            mResetDialog = AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(R.string.form_draft_reset_button)
                .setMessage(R.string.form_draft_reset_message)
                .setNegativeButton(R.string.form_exit_cancel) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(R.string.form_exit_confirm) { dialog, _ ->
                    reBuildFormTemplate()
                    // The form is rebuilt before the dialog is dismissed.
                    dialog.dismiss()
                }
                .create()
        }

        mResetDialog?.show()
    }

    /**
     * When user wrongly fill or doesn't fill one or more field this method is called to scroll
     * app to exception invalid component, and to display an appropriate message.
     */
    private fun scrollToComponentAndShowErrorDialog(mandatoryException: BaseComponentException?) {
        // A null exception does nothing. Otherwise the view scrolls vertically to the failing
        // component's top offset and the exception message is shown in a neutral dialog.
        mandatoryException?.let {
            scrollView.smoothScrollTo(0, mandatoryException.component.top)
            showNeutralAlertDialog(
                    com.jalrilio.openbleam.forest.R.string.form_error_title,
                    mandatoryException.message)
        }
    }

    companion object {
        /**
         * The logger is named from the string form of the companion object.
         */
        internal val LOG: Logger = Adele.getLogger(this.toString())

        fun componentName(activity: Activity): ComponentName {
            // Inside the companion, javaClass is the companion's class, and its declaringClass is
            // FormTemplateActivity. The result therefore targets this activity by its canonical
            // name within the calling activity's package.
            return ComponentName(activity.packageName, javaClass.declaringClass?.canonicalName!!)
        }
    }
}
