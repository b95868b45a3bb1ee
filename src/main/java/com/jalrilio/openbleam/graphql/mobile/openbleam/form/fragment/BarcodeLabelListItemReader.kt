/*
 * Reads one list element as a nested object and hands its reader to BarcodeLabelReader; a null
 * element throws at the non-null assertion.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label9

internal object BarcodeLabelListItemReader : (ResponseReader.ListItemReader) -> Label9 {
  override fun invoke(reader: ResponseReader.ListItemReader): Label9 = reader.readObject {
    BarcodeLabelReader.invoke(it)
  }!!
}
