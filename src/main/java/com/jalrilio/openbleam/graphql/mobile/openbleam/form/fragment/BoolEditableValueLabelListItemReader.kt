/*
 * Reads one list element as a nested object and passes it to BoolEditableValueLabelReader to build
 * a Label12; a null element throws at the non-null assertion.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label12

internal object BoolEditableValueLabelListItemReader : (ResponseReader.ListItemReader) -> Label12
    {
  override fun invoke(reader: ResponseReader.ListItemReader): Label12 = reader.readObject {
    BoolEditableValueLabelReader.invoke(it)
  }!!
}
