/*
 * Reads one list element as a Label10 by opening it as an object and passing that reader to
 * AsStringArrayEditableValueLabelObjectReader; the result may be null.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label10

object AsStringArrayEditableValueLabelListItemReader : Function1<ResponseReader.ListItemReader, Label10?> {
  override fun invoke(reader: ResponseReader.ListItemReader): Label10? = reader.readObject {
    AsStringArrayEditableValueLabelObjectReader(it)
  }
}
