/*
 * One localized text: the string and its language, with all three fields required.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment

data class I18NStringFragment(
  val typename: String,
  val value: String,
  val language: String
)
