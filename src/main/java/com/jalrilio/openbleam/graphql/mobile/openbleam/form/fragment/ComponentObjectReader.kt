/*
 * Wraps Component.invoke as a function object, so code that wants a ResponseReader-to-Component
 * function can pass this single shared instance.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment.Component

object ComponentObjectReader : Function1<ResponseReader, Component> {
  override fun invoke(reader: ResponseReader): Component = Component.invoke(reader)
}
