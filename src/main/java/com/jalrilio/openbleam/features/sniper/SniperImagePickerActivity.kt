/*
 * Opens an image picker each time the activity starts and passes the chosen photo on to
 * SniperImageViewerActivity. The picker is created in onCreate and used in onStart, so that order
 * is required. The picker gets this activity's results through onActivityResult, which is how a
 * selection reaches the callback. Cancelling the picker's dialog closes the activity without
 * opening the viewer.
 */
package com.jalrilio.openbleam.features.sniper

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity
import com.jalrilio.openbleam.features.image.ImagePicker
import com.jalrilio.openbleam.features.image.ImagePickerCallback
import com.jalrilio.openbleam.services.common.ext.addExtra

internal class SniperImagePickerActivity : BaseAppCompatActivity() {

    private var imagePicker: ImagePicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait orientation is only requested below Android O
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The picker must exist before onStart calls pick; the request code and group given here
        // are what it later receives back in onActivityResult.
        imagePicker = ImagePicker(this, requestCode = 201, group = 202)
        imagePicker?.setOnDialogCanceled { finish() }
    }

    override fun onStart() {
        super.onStart()
        imagePicker?.pick(object : ImagePickerCallback {

            override fun onBase64ImageEncoded(index: Int, base64: String) {
                LOG.d()
            }

            override fun onUrisSelected(uris: List<Uri>) {
                LOG.d()
                // Only the first URI is used, and an empty list would throw on uris[0]. The picker
                // finishes itself so that back from the viewer does not return here.
                finish()
                val intent = Intent(this@SniperImagePickerActivity, SniperImageViewerActivity::class.java)
                // The key must match the one SniperImageViewerActivity reads.
                intent.addExtra("sniperImageUri", uris[0].toString())
                startActivity(intent)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the picker would never deliver the selection to its callback.
        imagePicker?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        private val LOG: Logger = Adele.getLogger(toString())
    }
}
