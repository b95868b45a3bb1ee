/*
 * Builds a Label10 from an object reader by delegating directly to Label10.invoke;
 * AsStringArrayEditableValueLabelListItemReader calls it for each list element.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label10

object AsStringArrayEditableValueLabelObjectReader : Function1<ResponseReader, Label10> {
  override fun invoke(reader: ResponseReader): Label10 = Label10.invoke(reader)
}
