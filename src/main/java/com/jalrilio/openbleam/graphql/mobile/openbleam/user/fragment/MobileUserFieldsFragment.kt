/*
 * Holds one user as selected by the MobileUserFieldsFragment GraphQL fragment and moves it between
 * Apollo's response reader and writer. The companion invoke reads each field through its
 * descriptor in RESPONSE_FIELDS and hands the nested avatar and organization to Avatar,
 * Organization and Avatar1, whose own invoke methods work the same way. marshaller writes the same
 * fields back through the same descriptors. Reading and writing share RESPONSE_FIELDS by index, so
 * an entry added, removed or moved there must be matched in both, and in FRAGMENT_DEFINITION,
 * whose selections the descriptors follow.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.user.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.type.CustomType
import java.net.URI

/**
 * Each property's nullability mirrors the optional flag (fourth argument) of its descriptor:
 * firstName, lastName, avatar, externalId, country and phone may be null, and every other property
 * is required.
 */
data class MobileUserFieldsFragment(
  val __typename: String,
  val id: URI,
  val email: String,
  val firstName: String?,
  val lastName: String?,
  val avatar: Avatar?,
  val organization: Organization,
  val externalId: String?,
  val country: String?,
  val phone: String?,
  val labels: List<String>,
  val disabled: Boolean,
  val verified: Boolean
) : GraphqlFragment {
  /**
   * Writes each property under its descriptor, from index 0 (__typename) to 12 (verified); nested
   * objects are written by handing over their own marshaller.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@MobileUserFieldsFragment.__typename)
    // The cast holds because entry 1 is built with forCustomType; writeCustom needs a
    // CustomTypeField so that the URI is written through the adapter for CustomType.NXRN.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@MobileUserFieldsFragment.id)
    writer.writeString(RESPONSE_FIELDS[2], this@MobileUserFieldsFragment.email)
    writer.writeString(RESPONSE_FIELDS[3], this@MobileUserFieldsFragment.firstName)
    writer.writeString(RESPONSE_FIELDS[4], this@MobileUserFieldsFragment.lastName)
    // A null avatar passes a null marshaller, which writes the field as null; organization below
    // is required, so its marshaller is called directly.
    writer.writeObject(RESPONSE_FIELDS[5], this@MobileUserFieldsFragment.avatar?.marshaller())
    writer.writeObject(RESPONSE_FIELDS[6], this@MobileUserFieldsFragment.organization.marshaller())
    writer.writeString(RESPONSE_FIELDS[7], this@MobileUserFieldsFragment.externalId)
    writer.writeString(RESPONSE_FIELDS[8], this@MobileUserFieldsFragment.country)
    writer.writeString(RESPONSE_FIELDS[9], this@MobileUserFieldsFragment.phone)
    // labels is never null here; the safe call only satisfies the lambda, whose list parameter is
    // nullable. Each label is written as one string item.
    writer.writeList(RESPONSE_FIELDS[10], this@MobileUserFieldsFragment.labels) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeString(value)
      }
    }
    writer.writeBoolean(RESPONSE_FIELDS[11], this@MobileUserFieldsFragment.disabled)
    writer.writeBoolean(RESPONSE_FIELDS[12], this@MobileUserFieldsFragment.verified)
  }

  companion object {
    /**
     * Descriptor order is the index contract used by both marshaller and invoke, e.g. index 10 is
     * labels in both; no entry has arguments or conditions.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null),
        ResponseField.forString("email", "email", null, false, null),
        ResponseField.forString("firstName", "firstName", null, true, null),
        ResponseField.forString("lastName", "lastName", null, true, null),
        ResponseField.forObject("avatar", "avatar", null, true, null),
        ResponseField.forObject("organization", "organization", null, false, null),
        ResponseField.forString("externalId", "externalId", null, true, null),
        ResponseField.forString("country", "country", null, true, null),
        ResponseField.forString("phone", "phone", null, true, null),
        ResponseField.forList("labels", "labels", null, false, null),
        ResponseField.forBoolean("disabled", "disabled", null, false, null),
        ResponseField.forBoolean("verified", "verified", null, false, null)
        )

    /**
     * trimMargin drops everything up to and including each leading '|', so the text starts at
     * 'fragment' and keeps its two-space nesting.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment MobileUserFieldsFragment on User {
        |  __typename
        |  id
        |  email
        |  firstName
        |  lastName
        |  avatar {
        |    __typename
        |    href
        |  }
        |  organization {
        |    __typename
        |    name
        |    avatar {
        |      __typename
        |      href
        |    }
        |  }
        |  externalId
        |  country
        |  phone
        |  labels
        |  disabled
        |  verified
        |}
        """.trimMargin()

    /**
     * Reads fields in descriptor order; each !! turns a missing or null required value into a
     * NullPointerException, so a response with a null email fails the whole read rather than
     * yielding a partial user.
     */
    operator fun invoke(reader: ResponseReader): MobileUserFieldsFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val email = readString(RESPONSE_FIELDS[2])!!
      val firstName = readString(RESPONSE_FIELDS[3])
      val lastName = readString(RESPONSE_FIELDS[4])
      // avatar stays null when the response has no avatar object; otherwise the nested reader is
      // handed to Avatar's invoke.
      val avatar = readObject<Avatar>(RESPONSE_FIELDS[5]) { reader ->
        Avatar(reader)
      }
      val organization = readObject<Organization>(RESPONSE_FIELDS[6]) { reader ->
        Organization(reader)
      }!!
      val externalId = readString(RESPONSE_FIELDS[7])
      val country = readString(RESPONSE_FIELDS[8])
      val phone = readString(RESPONSE_FIELDS[9])
      // Both the list and each item must be non-null: !! rejects a null list and map's it!!
      // rejects a null label, so ["a", null] throws.
      val labels = readList<String>(RESPONSE_FIELDS[10]) { reader ->
        reader.readString()
      }!!.map { it!! }
      val disabled = readBoolean(RESPONSE_FIELDS[11])!!
      val verified = readBoolean(RESPONSE_FIELDS[12])!!
      MobileUserFieldsFragment(
        __typename = __typename,
        id = id,
        email = email,
        firstName = firstName,
        lastName = lastName,
        avatar = avatar,
        organization = organization,
        externalId = externalId,
        country = country,
        phone = phone,
        labels = labels,
        disabled = disabled,
        verified = verified
      )
    }
  }

  /**
   * The user's own avatar; both fields are required, and it is read and written through its own
   * two descriptors.
   */
  data class Avatar(
    val __typename: String,
    val href: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Avatar.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Avatar.href)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("href", "href", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Avatar = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val href = readString(RESPONSE_FIELDS[1])!!
        Avatar(
          __typename = __typename,
          href = href
        )
      }
    }
  }

  /**
   * The user's organization: name is required, while avatar is optional and held as an Avatar1.
   */
  data class Organization(
    val __typename: String,
    val name: String,
    val avatar: Avatar1?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Organization.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Organization.name)
      writer.writeObject(RESPONSE_FIELDS[2], this@Organization.avatar?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("name", "name", null, false, null),
          ResponseField.forObject("avatar", "avatar", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): Organization = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val name = readString(RESPONSE_FIELDS[1])!!
        val avatar = readObject<Avatar1>(RESPONSE_FIELDS[2]) { reader ->
          Avatar1(reader)
        }
        Organization(
          __typename = __typename,
          name = name,
          avatar = avatar
        )
      }
    }
  }

  /**
   * Same shape as Avatar but a separate type for the organization's avatar, so one cannot be used
   * in place of the other without copying.
   */
  data class Avatar1(
    val __typename: String,
    val href: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Avatar1.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Avatar1.href)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("href", "href", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Avatar1 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val href = readString(RESPONSE_FIELDS[1])!!
        Avatar1(
          __typename = __typename,
          href = href
        )
      }
    }
  }
}
