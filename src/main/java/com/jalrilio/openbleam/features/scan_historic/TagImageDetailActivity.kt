/*
 * Shows one image full screen, loaded from the URL passed in the EXTRA_IMAGE_URL intent extra. A
 * tap on the image, the back button or the toolbar home item all close it through onBackPressed,
 * with a slide animation.
 */
package com.jalrilio.openbleam.features.scan_historic

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.jalrilio.openbleam.features.image.loadBleam

/**
 * Tag Image Activity
 */
class TagImageDetailActivity : AppCompatActivity() {

    companion object {
        val EXTRA_IMAGE_URL = "com.jalrilio.openbleam.app.scan.tag.TagImageDetailActivity.intent.extra.IMAGE_URL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tag_image_detail_act)

        val url = intent.getStringExtra(EXTRA_IMAGE_URL)

        val imageView = findViewById<ImageView>(R.id.imageView_tag)
        imageView.setOnClickListener { onBackPressed() }

        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, and in either
        // case the image view stays blank.
        if (!TextUtils.isEmpty(url)) {
            imageView.loadBleam(url, cacheable = true)
        }
    }

    override fun onBackPressed() {
        finish()
        // Called after finish to replace the default exit animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> { onBackPressed(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
