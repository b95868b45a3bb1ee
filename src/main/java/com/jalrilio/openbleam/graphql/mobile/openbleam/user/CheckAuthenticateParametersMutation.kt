/*
 * Builds a two-variable GraphQL mutation that sends an email and a password and asks the server
 * for two separate checks, checkSignupEmail and checkSignupPassword, each answering with a
 * typename and a success flag. The constructor values feed the private variables object, and
 * OperationRequestBodyComposer combines those variables with OPERATION_ID and QUERY_DOCUMENT to
 * build the request body. Responses go through parse to SimpleOperationResponseParser, which calls
 * responseFieldMapper; that builds Data, and Data's reader delegates each result object to its
 * nested type's reader. Each marshaller writes the same fields in the same RESPONSE_FIELDS order
 * that the readers use.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.user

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
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class CheckAuthenticateParametersMutation(
  val email: String,
  val password: String
) : Mutation<CheckAuthenticateParametersMutation.Data, CheckAuthenticateParametersMutation.Data, Operation.Variables> {
  /**
   * Marked transient so Java serialization skips this field. Because it is declared in the class
   * body and not in the constructor, it takes no part in the data class's equals, hashCode,
   * toString or copy. The anonymous object refers back to the enclosing mutation for its values.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The keys must match the $email and $password names in QUERY_DOCUMENT and the variableName
    // entries in Data's RESPONSE_FIELDS. Renaming only one of the three breaks the link between
    // them.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["email"] = this@CheckAuthenticateParametersMutation.email
      this["password"] = this@CheckAuthenticateParametersMutation.password
    }

    // Both values are non-null Kotlin strings, in line with the String! types the document
    // declares, so both variables are always written.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("email", this@CheckAuthenticateParametersMutation.email)
      writer.writeString("password", this@CheckAuthenticateParametersMutation.password)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The raw response data and the data handed to callers are the same class, so this returns its
   * argument unchanged, including null.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this mapper with a reader over the response's data object. Data's companion
   * invoke then does the field-by-field reads.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every other parse overload ends up here. A ByteString is first written into a fresh okio
   * Buffer, and the overloads without adapters pass ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * These positional flags follow the same parameter order as the named overload below:
   * autoPersistQueries is false and withQueryDocument is true, so the body includes the full
   * document text.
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
   * Result of the checkSignupEmail field. Both properties are declared non-optional in
   * RESPONSE_FIELDS and read with !!, so a missing value throws a NullPointerException during
   * parsing instead of yielding a partial object.
   */
  data class CheckSignupEmail(
    val __typename: String,
    val success: Boolean
  ) {
    // Index 0 holds the typename and index 1 the success flag. The reader uses the same indexes,
    // so reordering RESPONSE_FIELDS means updating both.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@CheckSignupEmail.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@CheckSignupEmail.success)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forBoolean("success", "success", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): CheckSignupEmail = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val success = readBoolean(RESPONSE_FIELDS[1])!!
        CheckSignupEmail(
          __typename = __typename,
          success = success
        )
      }
    }
  }

  /**
   * Same shape as CheckSignupEmail but kept as its own type, because it is read from the
   * checkSignupPassword selection.
   */
  data class CheckSignupPassword(
    val __typename: String,
    val success: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@CheckSignupPassword.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@CheckSignupPassword.success)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forBoolean("success", "success", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): CheckSignupPassword = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val success = readBoolean(RESPONSE_FIELDS[1])!!
        CheckSignupPassword(
          __typename = __typename,
          success = success
        )
      }
    }
  }

  /**
   * Both results are optional (the fourth forObject argument is true), so a null from the server
   * for either check becomes null here rather than an error. The marshaller then writes null
   * through the safe call.
   */
  data class Data(
    val checkSignupEmail: CheckSignupEmail?,
    val checkSignupPassword: CheckSignupPassword?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.checkSignupEmail?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[1], this@Data.checkSignupPassword?.marshaller())
    }

    companion object {
      /**
       * The arguments map records that each field's input object takes its email or password value
       * from the operation variable of that name, mirroring input: {email: $email} and input:
       * {password: $password} in the document.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("checkSignupEmail", "checkSignupEmail", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "email" to mapOf<String, Any>("kind" to "Variable", "variableName" to "email"))), true, null),
          ResponseField.forObject("checkSignupPassword", "checkSignupPassword", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "password" to mapOf<String, Any>("kind" to "Variable", "variableName" to "password"))), true, null)
          )

      /**
       * The fields are read in RESPONSE_FIELDS order, and the nullable result of each readObject
       * is kept as it is, so one failed check does not stop the other from being read.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val checkSignupEmail = readObject<CheckSignupEmail>(RESPONSE_FIELDS[0]) { reader ->
          CheckSignupEmail(reader)
        }
        val checkSignupPassword = readObject<CheckSignupPassword>(RESPONSE_FIELDS[1]) { reader ->
          CheckSignupPassword(reader)
        }
        Data(
          checkSignupEmail = checkSignupEmail,
          checkSignupPassword = checkSignupPassword
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "d33a8f8c0ecb385dec750111cfccac167b3198963e0cc0fe0e1b657e5283567d"

    /**
     * Minified once, when the companion object initializes. trimMargin drops each line up to and
     * including its leading |, and ${'$'} produces a literal dollar sign so that $email is not
     * treated as Kotlin string interpolation.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation CheckAuthenticateParameters(${'$'}email: String!, ${'$'}password: String!) {
          |  checkSignupEmail(input: {email: ${'$'}email}) {
          |    __typename
          |    success
          |  }
          |  checkSignupPassword(input: {password: ${'$'}password}) {
          |    __typename
          |    success
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Must match the operation name CheckAuthenticateParameters declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CheckAuthenticateParameters"
    }
  }
}
