/*
 * Wraps Label13.invoke as a function object, so list item readers and other callers can build a
 * Label13 from any ResponseReader.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label13

internal object FloatEditableValueLabelReader : (ResponseReader) -> Label13 {
  override fun invoke(reader: ResponseReader): Label13 = Label13.invoke(reader)
}
