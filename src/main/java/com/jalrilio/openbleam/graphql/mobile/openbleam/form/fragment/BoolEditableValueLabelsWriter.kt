/*
 * Writes each Label12 in the list as a nested object using that item's marshaller, keeping list
 * order; a null list produces no items at all.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label12

internal object BoolEditableValueLabelsWriter : (List<Label12>?, ResponseWriter.ListItemWriter) ->
    Unit {
  override fun invoke(list: List<Label12>?, listItemWriter: ResponseWriter.ListItemWriter) {
    list?.forEach { listItemWriter.writeObject(it.marshaller()) }
  }
}
