/*
 * Builds a Label8 from an object reader by delegating straight to Label8.invoke, and is the parser
 * AsImagePickerLabelListItemReader calls for each element.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label8

object AsImagePickerLabelObjectReader : Function1<ResponseReader, Label8> {
  override fun invoke(reader: ResponseReader): Label8 = Label8.invoke(reader)
}
