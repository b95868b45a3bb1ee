/*
 * Reads one list element as a nested object and delegates to DatePickerLabelReader to build a
 * Label7; a null element throws at the non-null assertion.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label7

internal object DatePickerLabelListItemReader : (ResponseReader.ListItemReader) -> Label7 {
  override fun invoke(reader: ResponseReader.ListItemReader): Label7 = reader.readObject {
    DatePickerLabelReader.invoke(it)
  }!!
}
