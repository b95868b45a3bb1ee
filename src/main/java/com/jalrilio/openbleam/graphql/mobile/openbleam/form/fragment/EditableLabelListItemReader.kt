/*
 * Reads one list element as a nested object and delegates to EditableLabelReader to build a
 * Label14; a null element throws at the non-null assertion.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label14

internal object EditableLabelListItemReader : (ResponseReader.ListItemReader) -> Label14 {
  override fun invoke(reader: ResponseReader.ListItemReader): Label14 = reader.readObject {
    EditableLabelReader.invoke(it)
  }!!
}
