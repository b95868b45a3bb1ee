/*
 * Writes each Label10 of a list as a nested object, in list order, using that element's own
 * marshaller.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label10

object AsStringArrayEditableValueLabelsMarshaller : Function2<List<Label10>?, ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(list: List<Label10>?, listItemWriter: ResponseWriter.ListItemWriter) {
      // A null list writes nothing, just as an empty one does.
      list?.forEach { listItemWriter.writeObject(it.marshaller()) }
  }
}
