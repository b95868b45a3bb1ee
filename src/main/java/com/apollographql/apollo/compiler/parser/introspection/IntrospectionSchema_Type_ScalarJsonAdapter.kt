package com.apollographql.apollo.compiler.parser.introspection

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

class IntrospectionSchema_Type_ScalarJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IntrospectionSchema.Type.Scalar>() {
  /**
   * Order matters: selectName returns 0 for "name" and 1 for "description".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "description")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "description")

  @ExperimentalStdlibApi
  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("IntrospectionSchema.Type.Scalar").append(')') }
}
