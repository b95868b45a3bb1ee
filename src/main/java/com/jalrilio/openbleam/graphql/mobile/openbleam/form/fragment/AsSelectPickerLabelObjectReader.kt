/*
 * Wraps Label3.invoke as a function object, so code that wants a ResponseReader-to-Label3 function
 * can pass this single shared instance.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label3

object AsSelectPickerLabelObjectReader : Function1<ResponseReader, Label3> {
  override fun invoke(reader: ResponseReader): Label3 = Label3.invoke(reader)
}
