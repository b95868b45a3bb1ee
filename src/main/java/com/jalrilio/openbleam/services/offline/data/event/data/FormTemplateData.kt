/*
 * Holds a downloaded form template as plain values: its translated title, its workspace, its
 * components (filled through Json.gson's component deserializer), its labels and who created or
 * updated it and when, with small value types for translated strings and key-value attributes.
 */
package com.jalrilio.openbleam.services.offline.data.event.data

import java.net.URI
import java.util.Date

/**
 * A form template as the offline download receives it (see OfflineFormTemplate's mappers).
 */
data class FormTemplateData(
        val id: URI,
        val name: String,
        val title: List<I18NStringData>,
        val workspace: URI,
        val components: List<ComponentData>,
        val labels: Set<String>,
        val createdBy: URI,
        val creationDate: Date,
        val lastUpdatedBy: URI,
        val lastUpdateDate: Date
)

data class I18NStringData(val language: String, val value: String)

data class AttributeData(val key: String, val value: String)
