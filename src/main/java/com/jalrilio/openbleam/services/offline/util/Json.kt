/*
 * Holds the Gson shared by the offline data. Its one custom rule turns a form component JSON
 * object into the matching data class: it copies the object, renames whichever of the kind's value
 * fields is present to value, and reads the copy as the class mapped from its type. toJson and
 * urlEncoded are thin helpers around that Gson and URLEncoder.
 */
package com.jalrilio.openbleam.services.offline.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.jalrilio.openbleam.services.offline.data.event.data.BarcodeComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.CheckBoxComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.ComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.DatePickerComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.DividerComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.ImageComponentComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.ImagePickerComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.InputNumericComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.InputTextComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.SelectPickerComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.SignatureComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.TextComponentComponentData
import java.net.URLEncoder

/**
 * The JSON of the offline data: stored rows, events and the downloaded templates.
 */
object Json {

    /** Component data class by the component's GraphQL type. */
    private val componentClasses = mapOf(
        "BARCODE" to BarcodeComponentData::class.java,
        "CHECKBOX" to CheckBoxComponentData::class.java,
        "DATE_PICKER" to DatePickerComponentData::class.java,
        "DIVIDER" to DividerComponentData::class.java,
        "IMAGE" to ImageComponentComponentData::class.java,
        "IMAGE_PICKER" to ImagePickerComponentData::class.java,
        "INPUT_NUMERIC" to InputNumericComponentData::class.java,
        "INPUT_TEXT" to InputTextComponentData::class.java,
        "SELECT_PICKER" to SelectPickerComponentData::class.java,
        "SIGNATURE" to SignatureComponentData::class.java,
        "TEXT" to TextComponentComponentData::class.java
    )

    /**
     * A component is read as the data class of its "type"; its value comes in the field its kind
     * names (stringValue, boolValue, floatValue or values).
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(ComponentData::class.java, JsonDeserializer { json, _, context ->
            val component = json.asJsonObject.deepCopy()
            // Each of the four fields is removed from the copy, and the first one present becomes
            // value. For example, {"type":"CHECKBOX","boolValue":true} becomes
            // {"type":"CHECKBOX","value":true}. deepCopy leaves the caller's JSON tree unchanged.
            listOf("stringValue", "boolValue", "floatValue", "values")
                .mapNotNull { component.remove(it) }.firstOrNull()?.let { component.add("value", it) }
            // Deserializing as the concrete class rather than as ComponentData keeps this adapter
            // from being called again for the same object.
            context.deserialize<ComponentData>(component, componentClasses[component["type"].asString])
        })
        .create()

    /**
     * Serializes with the shared Gson, so written rows and events use the same settings that
     * reading uses.
     */
    fun toJson(any: Any): String = gson.toJson(any)
}

/**
 * Encodes the string as UTF-8 for use in URL parts; for example, a space becomes "+".
 */
fun String.urlEncoded(): String = URLEncoder.encode(this, "UTF-8")
