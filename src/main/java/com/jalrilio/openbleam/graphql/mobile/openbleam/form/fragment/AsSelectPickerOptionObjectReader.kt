/*
 * Wraps Option.invoke as a function object, so code that wants a ResponseReader-to-Option function
 * can pass this single shared instance.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Option

object AsSelectPickerOptionObjectReader : Function1<ResponseReader, Option> {
  override fun invoke(reader: ResponseReader): Option = Option.invoke(reader)
}
