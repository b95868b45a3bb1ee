/*
 * Writes each Label13 in the list as a nested object using that item's marshaller, keeping list
 * order; a null list produces no items at all.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label13

internal object FloatEditableValueLabelsWriter : (List<Label13>?, ResponseWriter.ListItemWriter) ->
    Unit {
  override fun invoke(list: List<Label13>?, listItemWriter: ResponseWriter.ListItemWriter) {
    list?.forEach { listItemWriter.writeObject(it.marshaller()) }
  }
}
