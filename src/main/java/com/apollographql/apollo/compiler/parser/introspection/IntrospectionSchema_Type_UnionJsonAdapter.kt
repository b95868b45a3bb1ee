/*
 * Converts one union-type entry of a GraphQL introspection schema between JSON and
 * IntrospectionSchema.Type.Union using Moshi's streaming API. fromJson walks the object once,
 * matching keys against the options table and sending each value to a String or list adapter held
 * in a field. Unknown keys are skipped, and only name is required. toJson emits all four keys in a
 * fixed order, even when their values are null.
 */
package com.apollographql.apollo.compiler.parser.introspection

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class IntrospectionSchema_Type_UnionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IntrospectionSchema.Type.Union>() {
  /**
   * The position of each key is the index selectName returns, so 0 to 3 map to name, description,
   * fields and possibleTypes in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "description", "fields",
      "possibleTypes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "description")

  /**
   * The parameterized List type keeps the element type, so Moshi decodes each element with the
   * adapter for Field rather than treating the list as raw values.
   */
  private val nullableListOfFieldAdapter: JsonAdapter<List<IntrospectionSchema.Field>?> =
      moshi.adapter<List<IntrospectionSchema.Field>?>(Types.newParameterizedType(List::class.java,
      IntrospectionSchema.Field::class.java), emptySet(), "fields")

  private val nullableListOfTypeRefAdapter: JsonAdapter<List<IntrospectionSchema.TypeRef>?> =
      moshi.adapter<List<IntrospectionSchema.TypeRef>?>(Types.newParameterizedType(List::class.java,
      IntrospectionSchema.TypeRef::class.java), emptySet(), "possibleTypes")

  @ExperimentalStdlibApi
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("IntrospectionSchema.Type.Union").append(')') }

  override fun fromJson(reader: JsonReader): IntrospectionSchema.Type.Union {
    var name: String? = null
    var description: String? = null
    var fields: List<IntrospectionSchema.Field>? = null
    var possibleTypes: List<IntrospectionSchema.TypeRef>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for name throws here, whereas an absent name key is caught only at
        // construction.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        1 -> description = nullableStringAdapter.fromJson(reader)
        2 -> fields = nullableListOfFieldAdapter.fromJson(reader)
        3 -> possibleTypes = nullableListOfTypeRefAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unknown key and its whole value, including any nested object or array, must
          // be consumed so that the next hasNext and selectName calls read the following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Optional properties stay null both when their key is absent and when it holds a JSON null,
    // so callers cannot tell those two cases apart.
    return IntrospectionSchema.Type.Union(
        name ?: throw Util.missingProperty("name", "name", reader),
        description,
        fields,
        possibleTypes
    )
  }

  /**
   * A null value is rejected outright; a caller that needs to write null must wrap this adapter
   * with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value: IntrospectionSchema.Type.Union?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("fields")
    nullableListOfFieldAdapter.toJson(writer, value.fields)
    writer.name("possibleTypes")
    nullableListOfTypeRefAdapter.toJson(writer, value.possibleTypes)
    writer.endObject()
  }
}
