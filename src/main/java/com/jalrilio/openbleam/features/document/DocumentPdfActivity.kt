/*
 * Downloads a PDF from a URL given either as intent extras or as query parameters of the intent's
 * data URI, then shows it. onCreate reads the options, builds one modal dialog, starts the
 * download through OpenBleamStore with an inner callback, and only then sets up the toolbar. The
 * callback moves that single dialog between progress, update prompt and error states, and passes
 * each finished file to displayPDF. displayPDF records the file so the share menu can offer it.
 * The back key, the dialog's cancel button and the home button all end in onBackPressed, which
 * finishes the activity and cancels any running download.
 */
package com.jalrilio.openbleam.features.document

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import com.github.barteksc.pdfviewer.PDFView
import com.jalrilio.filedownloader.Callback
import com.jalrilio.filedownloader.FileDownloadError
import com.jalrilio.filedownloader.FileDownloadTask
import com.jalrilio.filedownloader.LastModifiedStrategy
import com.jalrilio.filedownloader.Result
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity
import com.jalrilio.openbleam.services.common.exception.OpenBleamNetworkException
import com.jalrilio.openbleam.services.store.OpenBleamStore
import java.io.File

class DocumentPdfActivity : BaseAppCompatActivity() {
    /**
     * Required; onCreate rejects a null or empty value.
     */
    private var url: String? = null
    /**
     * When false, updateAvailable does nothing, so a changed remote file is never offered while a
     * cached copy is shown.
     */
    private var checkIfUpdateAvailable = true
    /**
     * When true, the download uses LastModifiedStrategy.NONE, onUpdate ignores the cached file,
     * and onFinish always shows the result.
     */
    private var skipCache = false
    /**
     * One dialog is reused for download progress, the update prompt and every error, so each state
     * sets the views it needs and hides the others.
     */
    private var dialog: Dialog? = null
    private var textTitle: TextView? = null
    private var textMessage: TextView? = null
    private var progressBar: ProgressBar? = null
    private var textProgress: TextView? = null
    private var layoutProgress: View? = null
    private var btnCancel: View? = null
    private var layoutUpdateButtons: View? = null

    /**
     * Kept so that onBackPressed can cancel a download still in progress.
     */
    private var fileDownloadTask: FileDownloadTask? = null
    /**
     * Set only by displayPDF; sharing does nothing while it is null.
     */
    private var displayedFile: File? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)

        // && binds tighter than ||, so this fails when there is no intent, or when the intent has
        // neither extras nor data.
        if (intent == null || intent.extras == null && intent.data == null) {
            showInitError("DocumentPdf feature required intent extras or data. Please check documentation.")
            return
        }

        try {
            var title: String? = ""
            var prefix: String? = null
            var showUrlAsTitle = false
            // Extras that are not present leave the fields at their current defaults.
            if (intent.extras != null) {
                url = intent.getStringExtra("url")
                prefix = intent.getStringExtra("prefix")
                showUrlAsTitle = intent.getBooleanExtra("showUrlAsTitle", false)
                checkIfUpdateAvailable = intent.getBooleanExtra("checkIfUpdateAvailable", checkIfUpdateAvailable)
                skipCache = intent.getBooleanExtra("skipCache", skipCache)
            }

            // Data is read after extras, so url, title and prefix from the URI replace the extras'
            // values, even with null when a parameter is absent. The three flags are replaced only
            // when their parameter is present.
            if (intent.data != null) {
                val data = Uri.parse(intent.dataString)
                url = data.getQueryParameter("url")
                title = data.getQueryParameter("title")
                prefix = data.getQueryParameter("prefix")
                if (data.getQueryParameter("showUrlAsTitle") != null) {
                    // parseBoolean gives true only for "true" in any letter case; any other value
                    // gives false.
                    showUrlAsTitle = java.lang.Boolean.parseBoolean(data.getQueryParameter("showUrlAsTitle"))
                }
                if (data.getQueryParameter("checkIfUpdateAvailable") != null) {
                    checkIfUpdateAvailable =
                        java.lang.Boolean.parseBoolean(data.getQueryParameter("checkIfUpdateAvailable"))
                }
                if (data.getQueryParameter("skipCache") != null) {
                    skipCache = java.lang.Boolean.parseBoolean(data.getQueryParameter("skipCache"))
                }
            }

            if (url.isNullOrEmpty()) {
                throw IllegalArgumentException("An url is mandatory to open a PDF document.")
            }

            if (prefix.isNullOrEmpty()) {
                prefix = url?.substringAfterLast("/")
            }

            // Must run before downloadPDF, because the callback writes into the dialog's views as
            // soon as the download starts.
            buildDialog()
            // Neither value can be null here: url was rejected above if empty, and substringAfterLast
            // on a non-null url returns a string.
            downloadPDF(url!!, prefix!!)

            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            // The extras path never sets a title, so it stays "" there; only a data URI can supply
            // one. Without a title, showUrlAsTitle makes the URL the title.
            if (title.isNullOrEmpty() && showUrlAsTitle) {
                title = url
            }
            supportActionBar?.title = title

        } catch (e: Exception) {
            LOG.e(e)
            showInitError(e.message)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_pdf, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Does not call super; finishing, the fade transition and cancelling the task replace the
     * default behaviour.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        if (fileDownloadTask != null) {
            fileDownloadTask!!.cancel()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        if (id == R.id.shareWith) {
            if (displayedFile != null) {
                // The authority is the package name plus a fixed suffix, so it must match a
                // FileProvider registered under that exact name or getUriForFile throws.
                val uri = FileProvider.getUriForFile(
                    this,
                    applicationInfo.packageName + ".jalrilio_file_downloader_provider",
                    displayedFile!!
                )
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "application/pdf"
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the chosen receiving app read the content URI without holding any storage
                // permission.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.activity_pdf_menu_share)))
            }
        }
        // Returns false for every item except home, including after a share.
        return false
    }

    private fun buildDialog() {
        val builder = AlertDialog.Builder(this, R.style.CustomDialogTheme)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.dialog_download_pdf, null)
        textTitle = view.findViewById(R.id.title)
        textMessage = view.findViewById(R.id.message)
        progressBar = view.findViewById(R.id.progress_circular)
        textProgress = view.findViewById(R.id.progress_text)
        layoutProgress = view.findViewById(R.id.layout_progress)
        btnCancel = view.findViewById(R.id.btn_cancel)
        layoutUpdateButtons = view.findViewById(R.id.layout_buttons_update)
        if (btnCancel != null) {
            // View.findViewById checks the view itself first, so this finds btnCancel itself when
            // its id matches, or else a child with that id.
            val btnCancelButton = btnCancel!!.findViewById<View>(R.id.btn_cancel)
            if (btnCancelButton != null) {
                btnCancelButton.setOnClickListener { onBackPressed() }
            }
        }
        // setCancelable(false) and a listener that returns true for every key mean that no key
        // closes the dialog by itself. Back is the only key passed on, to onBackPressed.
        dialog = builder.setView(view).setCancelable(false).setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed()
            }
            true
        }).create()
    }

    private fun downloadPDF(link: String, prefixFileName: String) {
        LOG.d()
        fileDownloadTask = OpenBleamStore.getInstance().download(link, prefixFileName, DownloadFileCallback())
        // Applied after the task is created, on the returned task object.
        if (skipCache) {
            fileDownloadTask?.setLastModifiedStrategy(LastModifiedStrategy.NONE)
        }
    }

    /**
     * Can run twice for one download: first with the cached file from onUpdate, then with the new
     * file if the user accepts the update. Load errors are mapped onto the same error dialog.
     */
    private fun displayPDF(file: File) {
        displayedFile = file
        val pdfView = findViewById<PDFView>(R.id.pdfView)
        pdfView.useBestQuality(true)
        pdfView.fromFile(file).enableSwipe(true).swipeHorizontal(false).enableDoubletap(true).onError { t ->
            if (t is OpenBleamNetworkException) {
                errorNoConnection()
            } else {
                errorOccurred()
            }
        }.load()
    }

    /**
     * Choosing no keeps the cached file on screen. Choosing yes dismisses the dialog and loads the
     * newly downloaded file.
     */
    private fun updateAvailable(result: Result) {
        if (checkIfUpdateAvailable) {
            textTitle?.text = resources.getString(R.string.activity_pdf_dialog_update_title)
            textMessage?.text = resources.getString(R.string.activity_pdf_dialog_update_message)
            layoutProgress?.visibility = View.GONE
            btnCancel?.visibility = View.GONE
            layoutUpdateButtons?.visibility = View.VISIBLE

            layoutUpdateButtons?.findViewById<View>(R.id.btn_no)?.setOnClickListener { dialog?.dismiss() }
            layoutUpdateButtons?.findViewById<View>(R.id.btn_yes)?.setOnClickListener {
                dialog?.dismiss()
                displayPDF(result.file)
            }
            dialog?.show()
        }
    }

    /**
     * Starts with the spinner; the percentage text stays hidden until the first progress report.
     */
    private fun downloadStart() {
        textTitle?.text = resources.getString(R.string.activity_pdf_dialog_downloading_title)
        textMessage?.text = resources.getString(R.string.activity_pdf_dialog_downloading_message)
        progressBar?.visibility = View.VISIBLE
        textProgress?.visibility = View.GONE
        dialog?.show()
    }

    /**
     * The first report swaps the spinner for the text, for example "25 %". Later reports only
     * update the number.
     */
    private fun displayDownloadProgress(progressPercent: Int) {
        textProgress?.text = "$progressPercent %"
        if (textProgress?.visibility == View.GONE) {
            progressBar?.visibility = View.GONE
            textProgress?.visibility = View.VISIBLE
        }
    }

    private fun downloadEnd() {
        dialog?.dismiss()
    }

    private fun errorNoConnection() {
        val title = resources.getString(R.string.activity_pdf_dialog_error_no_connection_title)
        val msg = resources.getString(R.string.activity_pdf_dialog_error_no_connection)
        showError(title, msg)
    }

    private fun errorNotAvailable() {
        val title = resources.getString(R.string.activity_pdf_dialog_error_not_available_title)
        val msg = resources.getString(R.string.activity_pdf_dialog_error_not_available)
        showError(title, msg)
    }

    private fun errorOccurred() {
        val title = resources.getString(R.string.activity_pdf_dialog_error_title)
        val msg = resources.getString(R.string.activity_pdf_dialog_error_occured)
        showError(title, msg)
    }

    private fun errorTimedOut() {
        val title = resources.getString(R.string.activity_pdf_dialog_timedout_error_title)
        val msg = resources.getString(R.string.activity_pdf_dialog_timedout_error)
        showError(title, msg)
    }

    private fun errorSave() {
        val title = resources.getString(R.string.activity_pdf_dialog_save_error_title)
        val msg = resources.getString(R.string.activity_pdf_dialog_save_error_occured)
        showError(title, msg)
    }

    private fun errorUnauthorized() {
        val title = resources.getString(R.string.activity_pdf_dialog_error_unauthorized_title)
        val msg = resources.getString(R.string.activity_pdf_dialog_error_unauthorized)
        showError(title, msg)
    }

    private fun showError(title: String, msg: String) {
        layoutProgress?.visibility = View.GONE
        textTitle?.text = title
        textMessage?.text = msg
        layoutUpdateButtons?.visibility = View.GONE
        btnCancel?.visibility = View.VISIBLE
        // Avoids showing a dialog on an activity that is finishing, and avoids showing it a second
        // time.
        if (!isFinishing && !dialog?.isShowing!!) {
            dialog?.show()
        }
    }

    /**
     * Turns download events into dialog and display changes. isUpdate separates a first download
     * from the refresh of a cached file.
     */
    inner class DownloadFileCallback : Callback {

        /**
         * Set once a cached copy is on screen. After that, progress and failures are silent, so
         * the user keeps reading the cached file.
         */
        private var isUpdate = false

        public override fun onFirstDownloadStart() {
            LOG.d()
            downloadStart()
        }

        public override fun onUpdate(oldFile: File) {
            LOG.d()
            if (!skipCache) {
                isUpdate = true
                displayPDF(oldFile)
            }
        }

        public override fun onUpdateStart() {
            LOG.d()
        }

        public override fun onProgressUpdate(size: Long, currentlyDownloaded: Long) {
            LOG.d()
            if (!isUpdate) {
                // Multiplying as Long before dividing keeps precision: size 2000 with 500
                // downloaded gives 500*100/2000 = 25.
                displayDownloadProgress((currentlyDownloaded * 100 / size).toInt())
            }
        }

        public override fun onFinish(result: Result) {
            LOG.d()
            // A first download, or any download with skipCache, is shown and the dialog closed. A
            // refreshed file prompts only if it changed; an unchanged refresh does nothing, and
            // the cached copy stays on screen.
            if (!result.isUpdate || skipCache) {
                displayPDF(result.file)
                downloadEnd()
            } else if (result.hasChanged()) {
                updateAvailable(result)
            }
        }

        public override fun onFailure(error: FileDownloadError) {
            LOG.d()
            // During an update the cached file is already shown, so errors are not reported.
            // Unlisted error values fall back to the generic message.
            if (!isUpdate) {
                when (error) {
                    FileDownloadError.NO_CONNECTION -> errorNoConnection()
                    FileDownloadError.NOT_AVAILABLE -> errorNotAvailable()
                    FileDownloadError.TIME_OUT -> errorTimedOut()
                    FileDownloadError.WRITE_ERROR -> errorSave()
                    FileDownloadError.UNAUTHORIZED -> errorUnauthorized()
                    else -> errorOccurred()
                }
            }
        }

    }

    companion object {
        /**
         * The logger is named after the companion object's toString value.
         */
        private val LOG = Adele.getLogger(this.toString())
    }
}
