/*
 * Reads one list element as an Option by opening it as an object and passing that reader to
 * AsSelectPickerOptionObjectReader; the result may be null.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Option

object AsSelectPickerOptionListItemReader : Function1<ResponseReader.ListItemReader, Option?> {
  override fun invoke(reader: ResponseReader.ListItemReader): Option? = reader.readObject {
    AsSelectPickerOptionObjectReader(it)
  }
}
