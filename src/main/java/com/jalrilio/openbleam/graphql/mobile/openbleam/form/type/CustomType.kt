/*
 * Maps each custom GraphQL scalar used by the form operations to the Kotlin class its values take.
 * NXRN becomes java.net.URI, Long becomes kotlin.Long, and DateTime and CURIE stay plain strings.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.type

import com.apollographql.apollo.api.ScalarType

enum class CustomType : ScalarType {
  NXRN {
    override fun typeName(): String = "NXRN"

    override fun className(): String = "java.net.URI"
  },

  LONG {
    override fun typeName(): String = "Long"

    override fun className(): String = "kotlin.Long"
  },

  DATETIME {
    override fun typeName(): String = "DateTime"

    override fun className(): String = "kotlin.String"
  },

  CURIE {
    override fun typeName(): String = "CURIE"

    override fun className(): String = "kotlin.String"
  }
}
