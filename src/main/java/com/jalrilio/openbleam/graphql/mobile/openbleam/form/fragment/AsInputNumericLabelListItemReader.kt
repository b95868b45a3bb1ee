/*
 * Reads one list element as a Label2 by opening it as an object and passing that reader to
 * AsInputNumericLabelObjectReader; the result may be null.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label2

object AsInputNumericLabelListItemReader : Function1<ResponseReader.ListItemReader, Label2?> {
  override fun invoke(reader: ResponseReader.ListItemReader): Label2? = reader.readObject {
    AsInputNumericLabelObjectReader(it)
  }
}
