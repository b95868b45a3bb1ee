package com.jalrilio.openbleam.features.image

import android.os.Bundle
import android.widget.ImageView
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity
import com.jalrilio.openbleam.features.core.R

/**
 * Shows the image of the extra "imageUrl" on the whole screen; a tap closes it.
 */
class FullScreenImageActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.full_screen_image_act)
        findViewById<ImageView>(R.id.imageView_full_screen).apply {
            setOnClickListener { finish() }
            load(intent.getStringExtra("imageUrl"), ImageLoader.Builder().requiresAuthentication(true).build())
        }
    }
}
