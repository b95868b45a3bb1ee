/*
 * Reads one element of a response list as a Label by opening it as an object and handing that
 * reader to AsImageLabelObjectReader, returning a nullable Label.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Label

object AsImageLabelListItemReader : Function1<ResponseReader.ListItemReader, Label?> {
  override fun invoke(reader: ResponseReader.ListItemReader): Label? = reader.readObject {
    AsImageLabelObjectReader(it)
  }
}
