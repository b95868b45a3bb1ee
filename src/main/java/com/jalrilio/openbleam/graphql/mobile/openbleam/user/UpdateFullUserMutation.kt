/*
 * Describes the UpdateFullUser mutation for the Apollo runtime. It sends a user id, both names and
 * up to six optional fields to updateUser, and reads back the user through
 * MobileUserFieldsFragment together with that user's merged additionalProperties JSON.
 * composeRequestBody assembles requests from the private variables object and QUERY_DOCUMENT.
 * Replies pass from parse through SimpleOperationResponseParser and responseFieldMapper into Data,
 * then UpdateUser, then a User that holds both AdditionalProperties and Fragments. The id is a URI
 * converted by the CustomType.NXRN adapter, while JSON values both leave and return as JsonElement
 * through the CustomType.JSON adapter.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.user

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.google.gson.JsonElement
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.fragment.MobileUserFieldsFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.type.CustomType
import java.net.URI
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * id, firstName and lastName are always sent. The Input properties default to absent, so an update
 * built with only the required values omits every optional key from the variables.
 */
data class UpdateFullUserMutation(
  val id: URI,
  val firstName: String,
  val lastName: String,
  val externalId: Input<String> = Input.absent(),
  val language: Input<String> = Input.absent(),
  val country: Input<String> = Input.absent(),
  val phone: Input<String> = Input.absent(),
  val additionalProperties: Input<JsonElement> = Input.absent(),
  val disabled: Input<Boolean> = Input.absent()
) : Mutation<UpdateFullUserMutation.Data, UpdateFullUserMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // id is put as the URI object itself; marshaller converts it for the wire through the NXRN
    // adapter. Optional keys appear only when defined, so Input.absent() and an Input defined with
    // null give different maps: an absent phone gives no "phone" key, while a defined null phone
    // gives "phone" to null.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["id"] = this@UpdateFullUserMutation.id
      this["firstName"] = this@UpdateFullUserMutation.firstName
      this["lastName"] = this@UpdateFullUserMutation.lastName
      if (this@UpdateFullUserMutation.externalId.defined) {
        this["externalId"] = this@UpdateFullUserMutation.externalId.value
      }
      if (this@UpdateFullUserMutation.language.defined) {
        this["language"] = this@UpdateFullUserMutation.language.value
      }
      if (this@UpdateFullUserMutation.country.defined) {
        this["country"] = this@UpdateFullUserMutation.country.value
      }
      if (this@UpdateFullUserMutation.phone.defined) {
        this["phone"] = this@UpdateFullUserMutation.phone.value
      }
      if (this@UpdateFullUserMutation.additionalProperties.defined) {
        this["additionalProperties"] = this@UpdateFullUserMutation.additionalProperties.value
      }
      if (this@UpdateFullUserMutation.disabled.defined) {
        this["disabled"] = this@UpdateFullUserMutation.disabled.value
      }
    }

    // Uses the same keys and the same defined checks as valueMap. disabled goes through
    // writeBoolean, and a defined null value is handed to the writer as null.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("id", CustomType.NXRN, this@UpdateFullUserMutation.id)
      writer.writeString("firstName", this@UpdateFullUserMutation.firstName)
      writer.writeString("lastName", this@UpdateFullUserMutation.lastName)
      if (this@UpdateFullUserMutation.externalId.defined) {
        writer.writeString("externalId", this@UpdateFullUserMutation.externalId.value)
      }
      if (this@UpdateFullUserMutation.language.defined) {
        writer.writeString("language", this@UpdateFullUserMutation.language.value)
      }
      if (this@UpdateFullUserMutation.country.defined) {
        writer.writeString("country", this@UpdateFullUserMutation.country.value)
      }
      if (this@UpdateFullUserMutation.phone.defined) {
        writer.writeString("phone", this@UpdateFullUserMutation.phone.value)
      }
      if (this@UpdateFullUserMutation.additionalProperties.defined) {
        // Converted by the CustomType.JSON adapter taken from the ScalarTypeAdapters passed to
        // composeRequestBody.
        writer.writeCustom("additionalProperties", CustomType.JSON, this@UpdateFullUserMutation.additionalProperties.value)
      }
      if (this@UpdateFullUserMutation.disabled.defined) {
        writer.writeBoolean("disabled", this@UpdateFullUserMutation.disabled.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Identity, because Data serves as both the raw and the wrapped result type.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every other parse overload ends here. ByteString input is wrapped in an okio Buffer, and the
   * overloads without adapters pass ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * autoPersistQueries false and withQueryDocument true, so the body carries the full document
   * text.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = autoPersistQueries,
    withQueryDocument = withQueryDocument,
    scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * Payload of updateUser. A null user parses to UpdateUser(user = null).
   */
  data class UpdateUser(
    val __typename: String,
    val user: User?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@UpdateUser.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@UpdateUser.user?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("user", "user", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): UpdateUser = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val user = readObject<User>(RESPONSE_FIELDS[1]) { reader ->
          User(reader)
        }
        UpdateUser(
          __typename = __typename,
          user = user
        )
      }
    }
  }

  /**
   * Besides the fragment data, holds additionalProperties, the one field the query selects on user
   * outside the fragment.
   */
  data class User(
    val __typename: String,
    val additionalProperties: AdditionalProperties?,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@User.__typename)
      // Written in the same sequence invoke reads: __typename, then additionalProperties (null
      // when absent), then the fragment fields onto this same object.
      writer.writeObject(RESPONSE_FIELDS[1], this@User.additionalProperties?.marshaller())
      this@User.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("additionalProperties", "additionalProperties", null, true, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): User = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Because the field is optional, a null additionalProperties yields null, and
        // AdditionalProperties is built only when an object is present.
        val additionalProperties = readObject<AdditionalProperties>(RESPONSE_FIELDS[1]) { reader ->
          AdditionalProperties(reader)
        }
        // Reads the fragment fields from this same user object through the shared reader.
        val fragments = Fragments(reader)
        User(
          __typename = __typename,
          additionalProperties = additionalProperties,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val mobileUserFieldsFragment: MobileUserFieldsFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.mobileUserFieldsFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // !! makes the whole User parse throw if the fragment read yields null.
          val mobileUserFieldsFragment = readFragment<MobileUserFieldsFragment>(RESPONSE_FIELDS[0]) { reader ->
            MobileUserFieldsFragment(reader)
          }!!
          Fragments(
            mobileUserFieldsFragment = mobileUserFieldsFragment
          )
        }
      }
    }
  }

  /**
   * dataMergedView is nullable, so an additionalProperties object with a null merged view still
   * parses.
   */
  data class AdditionalProperties(
    val __typename: String,
    val dataMergedView: JsonElement?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AdditionalProperties.__typename)
      // The cast is needed because the array is typed as the base ResponseField while writeCustom
      // takes a CustomTypeField. It holds only while index 1 stays the forCustomType entry.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@AdditionalProperties.dataMergedView)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("dataMergedView", "dataMergedView", null, true, CustomType.JSON, null)
          )

      operator fun invoke(reader: ResponseReader): AdditionalProperties = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Converted by whatever adapter the parse call's ScalarTypeAdapters supply for
        // CustomType.JSON. The same cast rule as in the marshaller applies.
        val dataMergedView = readCustomType<JsonElement>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
        AdditionalProperties(
          __typename = __typename,
          dataMergedView = dataMergedView
        )
      }
    }
  }

  /**
   * Root of the reply. A null updateUser parses to Data(updateUser = null), because the field is
   * marked optional.
   */
  data class Data(
    val updateUser: UpdateUser?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.updateUser?.marshaller())
    }

    companion object {
      /**
       * Each key of the input argument points at the same-named variable, mirroring the object
       * literal given to updateUser in QUERY_DOCUMENT. These names must stay equal to the keys
       * that valueMap puts.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("updateUser", "updateUser", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "id" to mapOf<String, Any>("kind" to "Variable", "variableName" to "id"),
              "firstName" to mapOf<String, Any>("kind" to "Variable", "variableName" to "firstName"),
              "lastName" to mapOf<String, Any>("kind" to "Variable", "variableName" to "lastName"),
              "externalId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "externalId"),
              "language" to mapOf<String, Any>("kind" to "Variable", "variableName" to "language"),
              "country" to mapOf<String, Any>("kind" to "Variable", "variableName" to "country"),
              "phone" to mapOf<String, Any>("kind" to "Variable", "variableName" to "phone"),
              "additionalProperties" to mapOf<String, Any>("kind" to "Variable", "variableName" to "additionalProperties"),
              "disabled" to mapOf<String, Any>("kind" to "Variable", "variableName" to "disabled"))), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val updateUser = readObject<UpdateUser>(RESPONSE_FIELDS[0]) { reader ->
          UpdateUser(reader)
        }
        Data(
          updateUser = updateUser
        )
      }
    }
  }

  companion object {
    /**
     * Returned unchanged by operationId() as this operation's fixed identifier.
     */
    const val OPERATION_ID: String =
        "f29c4481533db025c0741d7854ea4bd028855d3f8e9dec9488e1a5e2a8c6be47"

    /**
     * Inside user, additionalProperties selects dataMergedView, which AdditionalProperties reads
     * as a JSON scalar. The fragment definition is included, so the request text is complete on
     * its own. The variable types match the properties: NXRN! for the URI id, String! for both
     * names, and nullable types for every Input.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation UpdateFullUser(${'$'}id: NXRN!, ${'$'}firstName: String!, ${'$'}lastName: String!, ${'$'}externalId: String, ${'$'}language: String, ${'$'}country: String, ${'$'}phone: String, ${'$'}additionalProperties: JSON, ${'$'}disabled: Boolean) {
          |  updateUser(input: {id: ${'$'}id, firstName: ${'$'}firstName, lastName: ${'$'}lastName, externalId: ${'$'}externalId, language: ${'$'}language, country: ${'$'}country, phone: ${'$'}phone, additionalProperties: ${'$'}additionalProperties, disabled: ${'$'}disabled}) {
          |    __typename
          |    user {
          |      __typename
          |      ...MobileUserFieldsFragment
          |      additionalProperties {
          |        __typename
          |        dataMergedView
          |      }
          |    }
          |  }
          |}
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
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      // Must match the operation name in QUERY_DOCUMENT.
      override fun name(): String = "UpdateFullUser"
    }
  }
}
