/*
 * Configures the app's Glide setup so it can decode SVG images from input streams and turn them
 * into PictureDrawable. It also supplies a helper that wraps an image URL with a bearer
 * Authorization header for authenticated loads. Manifest parsing is off, so Glide does not look
 * for modules declared in AndroidManifest.
 */
package com.jalrilio.openbleam.features.image

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.caverock.androidsvg.SVG
import com.jalrilio.openbleam.features.image.svg.SvgDecoder
import com.jalrilio.openbleam.features.image.svg.SvgDrawableTranscoder
import java.io.InputStream

@Suppress("DEPRECATION")
@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // A request for a PictureDrawable from a stream runs SvgDecoder (InputStream to SVG) and
        // then SvgDrawableTranscoder (SVG to PictureDrawable). append places the decoder after any
        // decoders already registered for InputStream.
        registry
            .register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }

    override fun isManifestParsingEnabled() = false

    companion object {
        private const val KEY_AUTHENTICATION = "Authorization"
        private const val VALUE_AUTHENTICATION = "Bearer %s"

        /**
         * Example: token "abc" yields the header "Authorization: Bearer abc". A null token is
         * formatted as the text "Bearer null".
         */
        fun getUrlWithHeaders(url: String?, userToken: String?): GlideUrl {
            return GlideUrl(
                url, LazyHeaders.Builder()
                    .addHeader(
                        KEY_AUTHENTICATION,
                        String.format(VALUE_AUTHENTICATION, userToken)
                    )
                    .build()
            )
        }
    }
}
