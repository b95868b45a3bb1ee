/*
 * Converts one scalar-type entry of a GraphQL introspection schema between JSON and
 * IntrospectionSchema.Type.Scalar using Moshi's streaming reader and writer. fromJson matches each
 * key against the precomputed options, hands the value to a String adapter, skips unknown keys,
 * then builds the object, while toJson writes both properties in a fixed order.
 */
package com.apollographql.apollo.compiler.parser.introspection

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IntrospectionSchema_Type_ScalarJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IntrospectionSchema.Type.Scalar>() {
  /**
   * selectName returns the index into this list, so 0 means name and 1 means description in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "description")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "description")

  @ExperimentalStdlibApi
  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("IntrospectionSchema.Type.Scalar").append(')') }

  override fun fromJson(reader: JsonReader): IntrospectionSchema.Type.Scalar {
    var name: String? = null
    var description: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for name fails here at once, while a missing name key fails only when the
        // object is built; description accepts null.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        1 -> description = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return IntrospectionSchema.Type.Scalar(
        name ?: throw Util.missingProperty("name", "name", reader),
        description
    )
  }

  override fun toJson(writer: JsonWriter, value: IntrospectionSchema.Type.Scalar?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.endObject()
  }
}
