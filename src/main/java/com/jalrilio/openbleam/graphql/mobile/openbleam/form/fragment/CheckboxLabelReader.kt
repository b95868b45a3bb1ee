/*
 * Wraps Label5.invoke as a function object, so a Label5 can be built from a ResponseReader
 * wherever a reader lambda is expected.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label5

internal object CheckboxLabelReader : (ResponseReader) -> Label5 {
  override fun invoke(reader: ResponseReader): Label5 = Label5.invoke(reader)
}
