/*
 * Wraps Label12.invoke as a function object, so list item readers and other callers can build a
 * Label12 from any ResponseReader.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label12

internal object BoolEditableValueLabelReader : (ResponseReader) -> Label12 {
  override fun invoke(reader: ResponseReader): Label12 = Label12.invoke(reader)
}
