/*
 * Wraps Label.invoke as a function object, so code that wants a ResponseReader-to-Label function
 * can pass this single shared instance.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label

object AsImageLabelObjectReader : Function1<ResponseReader, Label> {
  override fun invoke(reader: ResponseReader): Label = Label.invoke(reader)
}
