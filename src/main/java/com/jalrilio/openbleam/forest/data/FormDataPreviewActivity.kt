package com.jalrilio.openbleam.forest.data

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import com.jalrilio.openbleam.features.core.getFeaturesConfiguration
import com.jalrilio.openbleam.features.offline.OfflineFeature
import com.jalrilio.openbleam.forest.BaseForestActivity
import com.jalrilio.openbleam.forest.R
import com.jalrilio.openbleam.services.common.data.model.form.FormData
import com.jalrilio.openbleam.services.form.OpenBleamForm
import com.jalrilio.openbleam.services.offline.service.form.OpenBleamOfflineForm
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URI
import java.net.URLEncoder

class FormDataPreviewActivity : BaseForestActivity() {

    companion object {
        /**
         * Builds a ComponentName addressing this activity in the caller's package, so it can be
         * launched explicitly.
         */
        fun componentName(activity: Activity): ComponentName {
            // The companion's declaring class is the activity itself
            return ComponentName(activity.packageName, javaClass.declaringClass?.canonicalName!!)
        }
    }

    /**
     * Set only in fetchFormData's success callback; downloadReport checks isInitialized before
     * reading it.
     */
    private lateinit var formData: FormData

    /**
     * Parsed from the "id" query parameter; a malformed value makes the URI constructor throw,
     * which onCreate's catch turns into an init error.
     */
    private lateinit var formDataId: URI

    /**
     * Null when the launch URI has no reportName; fetchFormData then falls back to the configured
     * formReportName.
     */
    private var reportName: String? = null

    /**
     * Used as the prefix of the download URI; null becomes an empty string there.
     */
    private var targetFileName: String? = null

    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private var formDataDisposable: Disposable? = null

    /**
     * Read once, when the activity instance is constructed.
     */
    private val featuresConfiguration = getFeaturesConfiguration()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.form_data_preview_act)
        super.onCreate(savedInstanceState)

        // Expects query parameters such as ?tenant=t&id=x&reportName=r&targetFileName=f on the
        // launch URI.
        if (intent != null && intent.data != null) {
            val uri = intent.data
            // Any exception from parsing or validation is shown through showInitError instead of
            // crashing, and no fetch starts.
            try {
                tenant = uri?.getQueryParameter("tenant")
                formDataId = URI(uri?.getQueryParameter("id"))
                reportName = uri?.getQueryParameter("reportName")
                targetFileName = uri?.getQueryParameter("targetFileName")

                if (TextUtils.isEmpty(formDataId.toString())
                        || TextUtils.isEmpty(reportName.toString())) {
                    throw IllegalArgumentException("An error occurs to retrieve 'formDataId', 'reportName' or 'tenant' uri parameters.")
                }

                // Reached only when all parameters were read without an exception.
                fetchFormData()
            } catch (e: Exception) {
                showInitError(e.message)
            }

        } else {
            showInitError("Forest required intent extra and data. Check documentation.")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.form_preview_menu, menu)
        menu?.let {
            val actionDownload = it.findItem(R.id.action_download)
            actionDownload?.run { // Do not display Download action if it is in offline mode
                // Visibility reflects the offline state at the moment the menu is created.
                isVisible = !OfflineFeature.isActivated()
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_download -> {
                downloadReport()
                true
            }
            // Up navigation in the action bar behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun downloadReport() {
        // Each value is URL-encoded so reserved characters in the link cannot split the query.
        // Nothing happens until formData is loaded; a missing targetFileName gives an empty prefix.
        if (!::formData.isInitialized) return
        // For example, a linkHref of "a b&c" is sent as url=a+b%26c.
        val uri = Uri.parse("fusion://documentpdf?url=" + URLEncoder.encode(formData.linkHref, "UTF-8")
                + "&checkIfUpdateAvailable=false"
                + "&prefix=" + URLEncoder.encode(targetFileName.orEmpty(), "UTF-8"))

        // If no installed activity handles this URI, startActivity throws
        // ActivityNotFoundException.
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    @Suppress("CheckResult")
    private fun fetchFormData() {
        // Offline lookup needs only the id; the online call also takes tenant and a report name.
        formDataDisposable = OfflineFeature.run {
            return@run if (isActivated()) {
                OpenBleamOfflineForm().getFormData(formDataId)
            } else {
                OpenBleamForm.getInstance()
                        .getFormData(tenant, formDataId, reportName ?: featuresConfiguration?.servicebook?.formReportName!!)
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // doOnSubscribe runs on the thread that calls subscribe, the main thread from
                    // onCreate, so touching the view here is allowed.
                    findViewById<RelativeLayout>(R.id.progress_layout).visibility = View.VISIBLE
                }
                .doOnError { e ->
                    showNeutralAlertDialog(
                            R.string.form_error_title,
                            getString(R.string.form_data_load_error_message, e?.message))
                }
                .doOnSuccess { formData ->
                    this@FormDataPreviewActivity.formData = formData
                    // The template is stored on the activity before the form is built from the
                    // data.
                    mFormTemplate = formData.formTemplate
                    buildFormTemplate(formData.data, true)
                }
                .doFinally {
                    // doFinally runs after success, after error, or on disposal, so the spinner is
                    // always hidden.
                    findViewById<RelativeLayout>(R.id.progress_layout).visibility = View.GONE
                }
                .subscribe()
    }

    override fun onDestroy() {
        // Disposing stops callbacks from reaching a destroyed activity.
        formDataDisposable?.dispose()
        super.onDestroy()
    }
}
