/*
 * Writes each Label8 of a list as a nested object, in list order, using that element's own
 * marshaller.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label8

object AsImagePickerLabelsMarshaller : Function2<List<Label8>?, ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(list: List<Label8>?, listItemWriter: ResponseWriter.ListItemWriter) {
      // A null list writes nothing, just as an empty one does.
      list?.forEach { listItemWriter.writeObject(it.marshaller()) }
  }
}
