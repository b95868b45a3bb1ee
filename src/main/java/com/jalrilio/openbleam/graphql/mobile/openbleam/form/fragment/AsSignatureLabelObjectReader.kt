/*
 * Builds a Label6 from an object reader by delegating directly to Label6.invoke;
 * AsSignatureLabelListItemReader calls it once for each list element.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label6

object AsSignatureLabelObjectReader : Function1<ResponseReader, Label6> {
  override fun invoke(reader: ResponseReader): Label6 = Label6.invoke(reader)
}
