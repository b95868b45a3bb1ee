package com.jalrilio.openbleam.services.offline.data.model

/**
 * A file of a form data filled offline, referenced as "cid:<id>" from the form data.
 */
data class OfflineFormDataAsset(val id: String, val synced: Boolean, val path: String)
