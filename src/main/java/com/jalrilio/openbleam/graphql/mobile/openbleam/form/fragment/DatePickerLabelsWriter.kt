/*
 * Writes each Label7 in the list as a nested object through that item's own marshaller, in list
 * order; a null list writes nothing.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label7

internal object DatePickerLabelsWriter : (List<Label7>?, ResponseWriter.ListItemWriter) -> Unit {
  override fun invoke(list: List<Label7>?, listItemWriter: ResponseWriter.ListItemWriter): Unit {
    list?.forEach { listItemWriter.writeObject(it.marshaller()) }
  }
}
