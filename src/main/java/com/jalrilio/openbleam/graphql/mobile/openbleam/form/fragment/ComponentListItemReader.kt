/*
 * Reads one list element as a Component, opening it as an object and parsing it through
 * ComponentObjectReader; the result may be null.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Component

object ComponentListItemReader : Function1<ResponseReader.ListItemReader, Component?> {
  override fun invoke(reader: ResponseReader.ListItemReader): Component? =
      reader.readObject { ComponentObjectReader(it) }
}
