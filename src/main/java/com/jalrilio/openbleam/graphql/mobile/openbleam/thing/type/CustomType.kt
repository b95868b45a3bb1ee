/*
 * Names the custom GraphQL scalars that the thing input types use and maps each schema scalar name
 * to the class its values use. The writeCustom calls pass NXRN for URI values and LABEL for label
 * strings.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type

import com.apollographql.apollo.api.ScalarType

enum class CustomType : ScalarType {
  NXRN {
    override fun typeName(): String = "NXRN"

    override fun className(): String = "java.net.URI"
  },

  LABEL {
    override fun typeName(): String = "Label"

    override fun className(): String = "kotlin.String"
  },

  UBCODE {
    override fun typeName(): String = "UBCODE"

    override fun className(): String = "kotlin.String"
  },

  LONG {
    override fun typeName(): String = "Long"

    override fun className(): String = "kotlin.Long"
  }
}
