package com.apollographql.apollo.compiler.parser.introspection

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class IntrospectionSchema_Type_UnionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IntrospectionSchema.Type.Union>() {
  /**
   * Keys are matched by position: name 0, description 1, fields 2, possibleTypes 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "description", "fields",
      "possibleTypes")

  /**
   * Only name gets a non-null adapter; description, fields and possibleTypes may be null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "description")

  private val nullableListOfFieldAdapter: JsonAdapter<List<IntrospectionSchema.Field>?> =
      moshi.adapter<List<IntrospectionSchema.Field>?>(Types.newParameterizedType(List::class.java,
      IntrospectionSchema.Field::class.java), emptySet(), "fields")

  private val nullableListOfTypeRefAdapter: JsonAdapter<List<IntrospectionSchema.TypeRef>?> =
      moshi.adapter<List<IntrospectionSchema.TypeRef>?>(Types.newParameterizedType(List::class.java,
      IntrospectionSchema.TypeRef::class.java), emptySet(), "possibleTypes")

  @ExperimentalStdlibApi
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("IntrospectionSchema.Type.Union").append(')') }
}
