/*
 * Reads one list element as a Label11 by opening it as an object and passing that reader to
 * AsStringEditableValueLabelObjectReader; the result may be null.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label11

object AsStringEditableValueLabelListItemReader : Function1<ResponseReader.ListItemReader, Label11?> {
  override fun invoke(reader: ResponseReader.ListItemReader): Label11? = reader.readObject {
    AsStringEditableValueLabelObjectReader(it)
  }
}
