package com.jalrilio.openbleam.features.image

import android.net.Uri

interface ImagePickerCallback {

    /**
     * The picked images.
     */
    fun onUrisSelected(uris: List<Uri>)

    /**
     * Each picked image as Base64 PNG, index being its place in the picked list.
     */
    fun onBase64ImageEncoded(index: Int, base64: String)
}
