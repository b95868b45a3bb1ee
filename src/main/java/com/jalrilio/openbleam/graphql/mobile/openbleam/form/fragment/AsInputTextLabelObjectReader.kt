/*
 * Wraps Label1.invoke as a function object, so code that wants a ResponseReader-to-Label1 function
 * can pass this single shared instance.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label1

object AsInputTextLabelObjectReader : Function1<ResponseReader, Label1> {
  override fun invoke(reader: ResponseReader): Label1 = Label1.invoke(reader)
}
