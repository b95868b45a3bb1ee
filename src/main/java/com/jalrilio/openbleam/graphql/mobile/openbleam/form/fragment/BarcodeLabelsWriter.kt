/*
 * Writes each Label9 in the list as a nested object through that item's own marshaller, in list
 * order; a null list writes nothing.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label9

internal object BarcodeLabelsWriter : (List<Label9>?, ResponseWriter.ListItemWriter) -> Unit {
  override fun invoke(list: List<Label9>?, listItemWriter: ResponseWriter.ListItemWriter): Unit {
    list?.forEach { listItemWriter.writeObject(it.marshaller()) }
  }
}
