/*
 * Wraps Label2.invoke as a function object, so code that wants a ResponseReader-to-Label2 function
 * can pass this single shared instance.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label2

object AsInputNumericLabelObjectReader : Function1<ResponseReader, Label2> {
  override fun invoke(reader: ResponseReader): Label2 = Label2.invoke(reader)
}
