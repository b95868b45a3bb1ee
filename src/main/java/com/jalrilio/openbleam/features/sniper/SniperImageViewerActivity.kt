/*
 * Shows the photo whose URI string arrives in the "sniperImageUri" extra. onCreate either reuses
 * the viewer fragment restored into contentFrame or adds a new one, and then builds a
 * SniperImageViewerPresenter around it. Any exception during this setup is logged and the activity
 * closes. A later intent hands its photo to that same fragment through onNewIntent.
 */
package com.jalrilio.openbleam.features.sniper

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity

/**
 * Activity launching the sniper image viewer
 */
class SniperImageViewerActivity : BaseAppCompatActivity() {
    /**
     * Reference to the sniper image viewer fragment
     */
    private lateinit var fragment: SniperImageViewerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sniper_viewer_act)
        try {
            // A missing extra gives Uri.parse a null, which throws and is handled by the catch
            // below.
            val uri = Uri.parse(intent?.getStringExtra("sniperImageUri"))
            val existing = supportFragmentManager.findFragmentById(R.id.contentFrame) as? SniperImageViewerFragment
            // A fragment restored after recreation is reused, and given the photo again.
            fragment = existing?.apply { imageUri = uri } ?: SniperImageViewerFragment.newInstance(uri)
            // Only a new fragment is added, because the restored one is already attached to
            // contentFrame.
            if (existing == null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(R.id.contentFrame, fragment)
                transaction.commit()
            }
            // The presenter is built only for its effect on the fragment and is not stored here.
            SniperImageViewerPresenter(fragment)

            findViewById<ImageView>(R.id.imageView_close).setOnClickListener {
                finish()
            }
        } catch (e: Exception) {
            LOG.e(e)
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // This depends on onCreate having set fragment; if setup failed before that, reading the
        // lateinit property throws.
        fragment.onNewPhoto(Uri.parse(intent?.getStringExtra("sniperImageUri")))
    }

    companion object {
        /**
         * Logger
         */
        private val LOG: Logger = Adele.getLogger(this.toString())
    }
}
