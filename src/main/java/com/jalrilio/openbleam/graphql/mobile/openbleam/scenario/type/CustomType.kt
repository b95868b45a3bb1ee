/*
 * Maps the scenario schema's three custom GraphQL scalars to the JVM types Apollo uses: NXRN to a
 * URI, JSON to a Gson element, and DateTime to a plain string.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.scenario.type

import com.apollographql.apollo.api.ScalarType

enum class CustomType : ScalarType {
  NXRN {
    override fun typeName(): String = "NXRN"

    override fun className(): String = "java.net.URI"
  },

  JSON {
    override fun typeName(): String = "JSON"

    override fun className(): String = "com.google.gson.JsonElement"
  },

  DATETIME {
    override fun typeName(): String = "DateTime"

    override fun className(): String = "kotlin.String"
  }
}
