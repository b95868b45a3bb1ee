/*
 * Wraps Label7.invoke as a function object, so a Label7 can be built from a ResponseReader
 * wherever a reader lambda is expected.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label7

internal object DatePickerLabelReader : (ResponseReader) -> Label7 {
  override fun invoke(reader: ResponseReader): Label7 = Label7.invoke(reader)
}
