/*
 * Reads one list element as a Label6 by opening it as an object and passing that reader to
 * AsSignatureLabelObjectReader; the result may be null.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label6

object AsSignatureLabelListItemReader : Function1<ResponseReader.ListItemReader, Label6?> {
  override fun invoke(reader: ResponseReader.ListItemReader): Label6? = reader.readObject {
    AsSignatureLabelObjectReader(it)
  }
}
