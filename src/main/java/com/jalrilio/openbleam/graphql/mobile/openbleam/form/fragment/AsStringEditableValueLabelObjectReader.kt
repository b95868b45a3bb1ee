/*
 * Builds a Label11 from an object reader by delegating directly to Label11.invoke;
 * AsStringEditableValueLabelListItemReader calls it for each list element.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label11

object AsStringEditableValueLabelObjectReader : Function1<ResponseReader, Label11> {
  override fun invoke(reader: ResponseReader): Label11 = Label11.invoke(reader)
}
