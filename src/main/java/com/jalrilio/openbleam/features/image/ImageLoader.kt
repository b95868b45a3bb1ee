/*
 * Holds an immutable set of image-loading options that only its nested Builder can create. The
 * Builder starts from defaults: no authentication, DiskCacheStrategy.NONE, the nullable flags and
 * placeholder left null, and callbacks that do nothing. Options are set through either chainable
 * methods that return the Builder or set* methods that return Unit. build() then copies the
 * current values into a new ImageLoader, so changing the Builder afterwards leaves loaders already
 * built unchanged.
 */
package com.jalrilio.openbleam.features.image

import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * The constructor is private, so instances come only from Builder.build. For the nullable fields,
 * null means the Builder never set a value, which is different from false.
 */
class ImageLoader private constructor(
    val requiresAuthentication: Boolean,
    val diskCacheStrategy: DiskCacheStrategy,
    val onlyRetrieveFromCache: Boolean?,
    val skipMemoryCache: Boolean?,
    val transformInCircle: Boolean?,
    val placeholder: Int?,
    private val transform: Transformation<Bitmap>?,
    val callbackOnSuccess: () -> Unit,
    val callbackOnError: (e: Exception?) -> Unit
) {
    /**
     * Being a data class, copy() yields an independent Builder from a configured one. equals
     * compares every field, and the lambdas are compared by reference.
     */
    data class Builder(
        private var requiresAuthentication: Boolean = false,
        private var diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.NONE,
        private var onlyRetrieveFromCache: Boolean? = null,
        private var skipMemoryCache: Boolean? = null,
        private var transformInCircle: Boolean? = null,
        private var placeholder: Int? = null,
        private var transform: Transformation<Bitmap>? = null,
        private var callbackOnSuccess: () -> Unit = { },
        private var callbackOnError: (e: Exception?) -> Unit = { }
    ) {

        // This is the Unit-returning form of diskCacheStrategy(), so it cannot be chained.
        fun setDiskCacheStrategy(diskCacheStrategy: DiskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy
        }

        // Unlike placeholder(Int), this accepts null and so can clear a placeholder already set.
        fun setPlaceholder(placeholder: Int?) {
            this.placeholder = placeholder
        }

        fun setCallbackOnSuccess(callbackOnSuccess: () -> Unit) {
            this.callbackOnSuccess = callbackOnSuccess
        }

        fun setCallbackOnError(callbackOnError: (e: Exception?) -> Unit) {
            // The error callback receives a nullable Exception, so handlers must allow null.
            this.callbackOnError = callbackOnError
        }

        fun requiresAuthentication(requiresAuthentication: Boolean): Builder {
            this.requiresAuthentication = requiresAuthentication
            return this
        }

        fun diskCacheStrategy(diskCacheStrategy: DiskCacheStrategy): Builder {
            this.diskCacheStrategy = diskCacheStrategy
            return this
        }

        // Once set, this flag cannot be put back to null through the Builder, because the
        // parameter is non-null.
        fun onlyRetrieveFromCache(onlyRetrieveFromCache: Boolean): Builder {
            this.onlyRetrieveFromCache = onlyRetrieveFromCache
            return this
        }

        fun skipMemoryCache(skipMemoryCache: Boolean): Builder {
            this.skipMemoryCache = skipMemoryCache
            return this
        }

        fun transformInCircle(transformInCircle: Boolean): Builder {
            this.transformInCircle = transformInCircle
            return this
        }

        fun placeholder(placeholder: Int): Builder {
            this.placeholder = placeholder
            return this
        }

        // Copies the current values into a new ImageLoader; the lambdas are passed as the same
        // references.
        fun build() = ImageLoader(
            requiresAuthentication = requiresAuthentication,
            diskCacheStrategy = diskCacheStrategy,
            onlyRetrieveFromCache = onlyRetrieveFromCache,
            skipMemoryCache = skipMemoryCache,
            transformInCircle = transformInCircle,
            placeholder = placeholder,
            transform = transform,
            callbackOnSuccess = callbackOnSuccess,
            callbackOnError = callbackOnError
        )
    }
}
