/*
 * Describes the RegisterFullUser mutation for the Apollo runtime. It carries four required strings
 * and seven optional inputs to the registerUser field, and reads back the created user through the
 * shared MobileUserFieldsFragment. Outgoing data flows from the constructor properties into the
 * private variables object, whose valueMap and marshaller must agree on which keys appear, and
 * then into composeRequestBody together with QUERY_DOCUMENT. Incoming data flows from parse
 * through SimpleOperationResponseParser and responseFieldMapper into Data, RegisterUser, User and
 * Fragments, each reading the fields named in its own RESPONSE_FIELDS. Because every optional
 * property defaults to Input.absent(), a caller names only the extras it wants to send.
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
import com.apollographql.apollo.api.internal.InputFieldWriter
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
 * The four plain String properties match the String! variables in QUERY_DOCUMENT. Each Input
 * property matches a nullable variable and is left out of the request unless it is defined.
 */
data class RegisterFullUserMutation(
  val email: String,
  val password: String,
  val firstName: String,
  val lastName: String,
  val externalId: Input<String> = Input.absent(),
  val phone: Input<String> = Input.absent(),
  val language: Input<String> = Input.absent(),
  val country: Input<String> = Input.absent(),
  val additionalProperties: Input<JsonElement> = Input.absent(),
  val labels: Input<List<String>> = Input.absent(),
  val workspaces: Input<List<URI>> = Input.absent()
) : Mutation<RegisterFullUserMutation.Data, RegisterFullUserMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Required values are always put, and each optional one only when its Input is defined.
    // Input.absent() leaves the key out entirely, while an Input defined with a null value puts
    // the key mapped to null. For example, phone = Input.absent() gives no "phone" key, but a
    // defined null phone gives "phone" to null.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["email"] = this@RegisterFullUserMutation.email
      this["password"] = this@RegisterFullUserMutation.password
      this["firstName"] = this@RegisterFullUserMutation.firstName
      this["lastName"] = this@RegisterFullUserMutation.lastName
      if (this@RegisterFullUserMutation.externalId.defined) {
        this["externalId"] = this@RegisterFullUserMutation.externalId.value
      }
      if (this@RegisterFullUserMutation.phone.defined) {
        this["phone"] = this@RegisterFullUserMutation.phone.value
      }
      if (this@RegisterFullUserMutation.language.defined) {
        this["language"] = this@RegisterFullUserMutation.language.value
      }
      if (this@RegisterFullUserMutation.country.defined) {
        this["country"] = this@RegisterFullUserMutation.country.value
      }
      if (this@RegisterFullUserMutation.additionalProperties.defined) {
        this["additionalProperties"] = this@RegisterFullUserMutation.additionalProperties.value
      }
      if (this@RegisterFullUserMutation.labels.defined) {
        this["labels"] = this@RegisterFullUserMutation.labels.value
      }
      if (this@RegisterFullUserMutation.workspaces.defined) {
        this["workspaces"] = this@RegisterFullUserMutation.workspaces.value
      }
    }

    // Follows valueMap key for key, with the same defined checks. A new variable has to be added
    // here, in valueMap, in QUERY_DOCUMENT and in the Data arguments map, or they disagree.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("email", this@RegisterFullUserMutation.email)
      writer.writeString("password", this@RegisterFullUserMutation.password)
      writer.writeString("firstName", this@RegisterFullUserMutation.firstName)
      writer.writeString("lastName", this@RegisterFullUserMutation.lastName)
      if (this@RegisterFullUserMutation.externalId.defined) {
        writer.writeString("externalId", this@RegisterFullUserMutation.externalId.value)
      }
      if (this@RegisterFullUserMutation.phone.defined) {
        writer.writeString("phone", this@RegisterFullUserMutation.phone.value)
      }
      if (this@RegisterFullUserMutation.language.defined) {
        writer.writeString("language", this@RegisterFullUserMutation.language.value)
      }
      if (this@RegisterFullUserMutation.country.defined) {
        writer.writeString("country", this@RegisterFullUserMutation.country.value)
      }
      if (this@RegisterFullUserMutation.additionalProperties.defined) {
        // additionalProperties goes through the adapter for CustomType.JSON found in the
        // ScalarTypeAdapters given to composeRequestBody, not through writeString.
        writer.writeCustom("additionalProperties", CustomType.JSON, this@RegisterFullUserMutation.additionalProperties.value)
      }
      if (this@RegisterFullUserMutation.labels.defined) {
        // If the list is defined but null, ?.let passes null to writeList, so the key is written
        // as null. Otherwise each element is written in order; for example, listOf("a", "b")
        // becomes ["a","b"] and an empty list becomes [].
        writer.writeList("labels", this@RegisterFullUserMutation.labels.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { value ->
              listItemWriter.writeString(value)
            }
          }
        })
      }
      if (this@RegisterFullUserMutation.workspaces.defined) {
        // Same null handling as labels. Each URI is converted one at a time by the adapter for
        // CustomType.NXRN, matching the [NXRN!] variable type.
        writer.writeList("workspaces", this@RegisterFullUserMutation.workspaces.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { value ->
              listItemWriter.writeCustom(CustomType.NXRN, value)
            }
          }
        })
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
   * Every other parse overload ends here. The ByteString forms wrap the bytes in an okio Buffer,
   * and the forms without adapters pass ScalarTypeAdapters.DEFAULT. The adapters passed in decide
   * how the custom scalars in the reply are read.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * autoPersistQueries false and withQueryDocument true, so the full QUERY_DOCUMENT text is always
   * in the body produced by these two overloads.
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
   * Payload of registerUser. User is nullable, so a reply with user null parses to
   * RegisterUser(user = null) instead of failing.
   */
  data class RegisterUser(
    val __typename: String,
    val user: User?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@RegisterUser.__typename)
      // Delegates to User's marshaller, or writes a null object when user is null.
      writer.writeObject(RESPONSE_FIELDS[1], this@RegisterUser.user?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("user", "user", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): RegisterUser = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val user = readObject<User>(RESPONSE_FIELDS[1]) { reader ->
          User(reader)
        }
        RegisterUser(
          __typename = __typename,
          user = user
        )
      }
    }
  }

  /**
   * Only __typename is held directly. Every other user field selected by the query arrives inside
   * fragments.
   */
  data class User(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@User.__typename)
      // The fragment marshaller writes onto the same writer, so its fields land in this user
      // object rather than in a nested one.
      this@User.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): User = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments is built from the same reader, so the fragment's fields are read from this
        // user object, not from a child field.
        val fragments = Fragments(reader)
        User(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    /**
     * Holds the single fragment spread on user in QUERY_DOCUMENT.
     */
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
          // The trailing !! means that if the fragment read yields null, the whole User parse
          // throws instead of producing a User without fragment data.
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
   * Root of the reply. A null registerUser parses to Data(registerUser = null), because the field
   * is marked optional.
   */
  data class Data(
    val registerUser: RegisterUser?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.registerUser?.marshaller())
    }

    companion object {
      /**
       * Each key of the input argument points at the variable of the same name, mirroring the
       * object literal passed to registerUser in QUERY_DOCUMENT. These variable names must stay
       * equal to the keys that valueMap puts.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("registerUser", "registerUser", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "email" to mapOf<String, Any>("kind" to "Variable", "variableName" to "email"),
              "password" to mapOf<String, Any>("kind" to "Variable", "variableName" to "password"),
              "firstName" to mapOf<String, Any>("kind" to "Variable", "variableName" to "firstName"),
              "lastName" to mapOf<String, Any>("kind" to "Variable", "variableName" to "lastName"),
              "externalId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "externalId"),
              "phone" to mapOf<String, Any>("kind" to "Variable", "variableName" to "phone"),
              "language" to mapOf<String, Any>("kind" to "Variable", "variableName" to "language"),
              "country" to mapOf<String, Any>("kind" to "Variable", "variableName" to "country"),
              "additionalProperties" to mapOf<String, Any>("kind" to "Variable", "variableName" to "additionalProperties"),
              "labels" to mapOf<String, Any>("kind" to "Variable", "variableName" to "labels"),
              "workspaces" to mapOf<String, Any>("kind" to "Variable", "variableName" to "workspaces"))), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val registerUser = readObject<RegisterUser>(RESPONSE_FIELDS[0]) { reader ->
          RegisterUser(reader)
        }
        Data(
          registerUser = registerUser
        )
      }
    }
  }

  companion object {
    /**
     * Returned unchanged by operationId() as this operation's fixed identifier.
     */
    const val OPERATION_ID: String =
        "dd997a9551019629567d647dc0765b7bdebf82a5efc617c3c1ad6346198fde14"

    /**
     * The fragment definition follows the mutation in the same text, so the request document is
     * complete on its own. The ! marks on $email, $password, $firstName and $lastName match the
     * plain String properties. [String!] and [NXRN!] match the List<String> and List<URI> inputs,
     * whose elements are written without null checks. ${'$'} yields a literal dollar sign inside
     * the Kotlin string.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation RegisterFullUser(${'$'}email: String!, ${'$'}password: String!, ${'$'}firstName: String!, ${'$'}lastName: String!, ${'$'}externalId: String, ${'$'}phone: String, ${'$'}language: String, ${'$'}country: String, ${'$'}additionalProperties: JSON, ${'$'}labels: [String!], ${'$'}workspaces: [NXRN!]) {
          |  registerUser(input: {email: ${'$'}email, password: ${'$'}password, firstName: ${'$'}firstName, lastName: ${'$'}lastName, externalId: ${'$'}externalId, phone: ${'$'}phone, language: ${'$'}language, country: ${'$'}country, additionalProperties: ${'$'}additionalProperties, labels: ${'$'}labels, workspaces: ${'$'}workspaces}) {
          |    __typename
          |    user {
          |      __typename
          |      ...MobileUserFieldsFragment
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
      override fun name(): String = "RegisterFullUser"
    }
  }
}
