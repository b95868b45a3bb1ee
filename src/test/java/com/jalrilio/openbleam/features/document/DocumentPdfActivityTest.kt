package com.jalrilio.openbleam.features.document

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.jalrilio.openbleam.features.signedIn
import com.jalrilio.openbleam.features.freshFileProviders
import com.jalrilio.openbleam.features.host
import com.jalrilio.openbleam.features.pdf
import com.jalrilio.openbleam.features.put
import com.jalrilio.openbleam.features.store
import com.jalrilio.openbleam.services.store.OpenBleamStore.BucketIds
import com.jalrilio.openbleam.services.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The PDF viewer on store documents of the stand-in server, signed in as Ada. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentPdfActivityTest {

    @Before @After
    fun forgetFileProviderRoots() = freshFileProviders()

    @Test
    fun downloadsShowsTheCachedCopyThenOffersTheUpdate_andShares() {
        signedIn()
        val store = store()
        val link = store.put(BucketIds.documents, "/t10p/manual.pdf", pdf(1))

        // a PDF link (DocumentActionHandler): always downloaded, then shown
        val from = host()
        assertTrue(DocumentActionHandler(from).execute(Uri.parse(link)))
        val first = Robolectric.buildActivity(DocumentPdfActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        waitFor { first.findViewById<PDFView>(R.id.pdfView).pageCount == 1 }

        // opened again once the server has a new version: the cached copy first, then the update on demand
        Thread.sleep(1000) // a new version a second later: an HTTP date holds whole seconds
        store.put(BucketIds.documents, "/t10p/manual.pdf", pdf(2))
        val again = Robolectric.buildActivity(DocumentPdfActivity::class.java,
            Intent(from, DocumentPdfActivity::class.java).putExtra("url", link)).setup().get()
        val view = again.findViewById<PDFView>(R.id.pdfView)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && view.pageCount == 1 }
        val update = ShadowDialog.getLatestDialog()
        waitFor { update.findViewById<TextView>(R.id.title).text == again.getString(R.string.activity_pdf_dialog_update_title) }
        update.findViewById<android.view.View>(R.id.btn_yes).performClick()
        assertEquals(2, view.pageCount)

        shadowOf(again).clickMenuItem(R.id.shareWith)
        val chooser = shadowOf(again).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(pdf(2), RuntimeEnvironment.getApplication().contentResolver.openInputStream(shared)!!.reader().readText())

        // a document the server does not have
        val missing = Robolectric.buildActivity(DocumentPdfActivity::class.java,
            Intent(from, DocumentPdfActivity::class.java).putExtra("url", link.replace("manual", "missing"))).setup().get()
        waitFor { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text == missing.getString(R.string.activity_pdf_dialog_error_not_available_title) }

        // a text file named .pdf: the viewer's error stays shown once the download's dialog is gone
        val text = store.put(BucketIds.documents, "/t10p/notes.pdf", "not a PDF")
        val broken = Robolectric.buildActivity(DocumentPdfActivity::class.java,
            Intent(from, DocumentPdfActivity::class.java).putExtra("url", text)).setup().get()
        waitFor { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text == broken.getString(R.string.activity_pdf_dialog_error_title) }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
