/*
 * Reads one list element as a Label3 by opening it as an object and passing that reader to
 * AsSelectPickerLabelObjectReader; the result may be null.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label3

object AsSelectPickerLabelListItemReader : Function1<ResponseReader.ListItemReader, Label3?> {
  override fun invoke(reader: ResponseReader.ListItemReader): Label3? = reader.readObject {
    AsSelectPickerLabelObjectReader(it)
  }
}
