/*
 * Reads one list element as a Label8 by opening it as an object and passing that reader to
 * AsImagePickerLabelObjectReader; the result may be null.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label8

object AsImagePickerLabelListItemReader : Function1<ResponseReader.ListItemReader, Label8?> {
  override fun invoke(reader: ResponseReader.ListItemReader): Label8? = reader.readObject {
    AsImagePickerLabelObjectReader(it)
  }
}
