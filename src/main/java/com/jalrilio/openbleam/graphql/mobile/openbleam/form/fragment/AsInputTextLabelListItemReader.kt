/*
 * Reads one list element as a Label1 by opening it as an object and passing that reader to
 * AsInputTextLabelObjectReader; the result may be null.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label1

object AsInputTextLabelListItemReader : Function1<ResponseReader.ListItemReader, Label1?> {
  override fun invoke(reader: ResponseReader.ListItemReader): Label1? = reader.readObject {
    AsInputTextLabelObjectReader(it)
  }
}
