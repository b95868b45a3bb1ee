/*
 * Runs a barcode scan screen from launch parameters. The parameters come from either intent extras
 * or the query string of a data URI. It sets the toolbar title, adds a new detector fragment or
 * reuses the one already in the content frame, and then connects a presenter to that fragment. The
 * presenter receives the request code read here.
 */
package com.jalrilio.openbleam.features.vision.barcode

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity
import com.jalrilio.openbleam.features.vision.R

/**
 * @brief Activity container for [BarcodeDetectorFragment].
 */
class BarcodeDetectorActivity : BaseAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_bar_act)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Custom initialization
        if (intent == null || (intent.data == null && intent.extras == null)) {
            showInitError("`BarcodeDetectorActivity` required intent data. Please check documentation.")
            return
        } else if (intent == null && intent.extras == null) {
            showInitError("`BarcodeDetectorActivity` required intent data. Please check documentation.")
            return
        }

        var requestCode: Int? = 0
        var title: String? = null
        var barcodeTypes: String? = null

        // Extras are checked first, so a URI is ignored when extras are also present. The title
        // key is "EXTRA_TITLE" in extras but "title" in the URI query.
        if (intent?.extras != null) {
            requestCode = intent?.getIntExtra("REQUEST_CODE", 0)
            title = intent?.getStringExtra("EXTRA_TITLE")
            barcodeTypes = intent?.getStringExtra("EXTRA_BARCODE_TYPES")
        } else if (intent?.data != null) {
            val uri = intent.data!!
            // A missing query parameter gives a request code of 0.
            requestCode = uri.getQueryParameter("REQUEST_CODE")?.toInt() ?: 0
            title = uri.getQueryParameter("title")
            barcodeTypes = uri.getQueryParameter("EXTRA_BARCODE_TYPES")
        }
        // A null or empty title falls back to the default string resource.
        if (title.isNullOrEmpty())
            supportActionBar?.setTitle(getString(R.string.vision_barcode_title))
        else
            supportActionBar?.setTitle(title)
        // After a configuration change the fragment manager restores the fragment, and reusing it
        // avoids adding a second one. Barcode types from this intent only reach a newly created
        // fragment.
        val existing = supportFragmentManager.findFragmentById(R.id.contentFrame) as? BarcodeDetectorFragment
        val fragment: BarcodeDetectorFragment = existing ?: BarcodeDetectorFragment.newInstance(barcodeTypes)
        if (existing == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.contentFrame, fragment)
            transaction.commit()
        }
        // The presenter is not stored here. Its init block passes itself to the fragment through
        // setPresenter, which is how the fragment reaches it.
        BarcodeDetectorPresenter(fragment, requestCode!!)
    }
}
