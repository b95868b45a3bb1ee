/*
 * Wraps Label9.invoke as a function object, so a Label9 can be built from a ResponseReader
 * wherever a reader lambda is expected.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label9

internal object BarcodeLabelReader : (ResponseReader) -> Label9 {
  override fun invoke(reader: ResponseReader): Label9 = Label9.invoke(reader)
}
