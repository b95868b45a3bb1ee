/*
 * Wraps Label14.invoke as a function object, so a Label14 can be built from a ResponseReader
 * wherever a reader lambda is expected.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label14

internal object EditableLabelReader : (ResponseReader) -> Label14 {
  override fun invoke(reader: ResponseReader): Label14 = Label14.invoke(reader)
}
