/*
 * Reads one list element as a nested object and delegates to CheckboxLabelReader to build a
 * Label5; a null element throws at the non-null assertion.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label5

internal object CheckboxLabelListItemReader : (ResponseReader.ListItemReader) -> Label5 {
  override fun invoke(reader: ResponseReader.ListItemReader): Label5 = reader.readObject {
    CheckboxLabelReader.invoke(it)
  }!!
}
