/*
 * Builds a one-variable GraphQL mutation that passes an email to the server field
 * generateTokenToResetUserForgottenPassword and reads back its typename and success flag. The
 * email held by the constructor is exposed through the variables object.
 * OperationRequestBodyComposer pairs it with OPERATION_ID and QUERY_DOCUMENT when composing the
 * request. On the way back, parse hands the bytes to SimpleOperationResponseParser, which uses
 * responseFieldMapper to build Data, and Data delegates the single result object to the nested
 * type's reader.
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

data class GenerateTokenToResetUserForgottenPasswordMutation(
  val email: String
) : Mutation<GenerateTokenToResetUserForgottenPasswordMutation.Data, GenerateTokenToResetUserForgottenPasswordMutation.Data, Operation.Variables> {
  /**
   * Transient, so Java serialization leaves it out. Being a body property, it is also outside the
   * data class's equals, hashCode and copy, which see only email.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The key "email" must equal both $email in QUERY_DOCUMENT and the variableName in Data's
    // RESPONSE_FIELDS.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["email"] = this@GenerateTokenToResetUserForgottenPasswordMutation.email
    }

    // The email is non-null, so it is always written, in line with the String! declared for
    // $email.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("email", this@GenerateTokenToResetUserForgottenPasswordMutation.email)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * No conversion is needed because the response data type and the returned type are the same Data
   * class.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser invokes this with a reader positioned on the response's data object, and Data's
   * companion invoke does the reads.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every parse overload funnels into this one. A ByteString is written into a new Buffer, and
   * calls without adapters use ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * Positional arguments in the named overload's order: autoPersistQueries is false and
   * withQueryDocument is true.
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
   * Both properties are non-optional in RESPONSE_FIELDS and read with !!, so a response missing
   * either one throws during parsing.
   */
  data class GenerateTokenToResetUserForgottenPassword(
    val __typename: String,
    val success: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@GenerateTokenToResetUserForgottenPassword.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@GenerateTokenToResetUserForgottenPassword.success)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forBoolean("success", "success", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): GenerateTokenToResetUserForgottenPassword = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val success = readBoolean(RESPONSE_FIELDS[1])!!
        GenerateTokenToResetUserForgottenPassword(
          __typename = __typename,
          success = success
        )
      }
    }
  }

  /**
   * The result is optional, so a null from the server parses to a Data whose single property is
   * null, and the marshaller writes that null back out through the safe call.
   */
  data class Data(
    val generateTokenToResetUserForgottenPassword: GenerateTokenToResetUserForgottenPassword?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.generateTokenToResetUserForgottenPassword?.marshaller())
    }

    companion object {
      /**
       * The input argument is recorded as a reference to the email variable, mirroring input:
       * {email: $email} in the document.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("generateTokenToResetUserForgottenPassword", "generateTokenToResetUserForgottenPassword", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "email" to mapOf<String, Any>("kind" to "Variable", "variableName" to "email"))), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val generateTokenToResetUserForgottenPassword = readObject<GenerateTokenToResetUserForgottenPassword>(RESPONSE_FIELDS[0]) { reader ->
          GenerateTokenToResetUserForgottenPassword(reader)
        }
        Data(
          generateTokenToResetUserForgottenPassword = generateTokenToResetUserForgottenPassword
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "8921a4646fde5285184a4418caeacb8a33bee3e3e49d39131d69f0fa18c551dd"

    /**
     * trimMargin strips each line through its leading |, ${'$'} keeps $email literal, and the
     * minified text is computed once per class load.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation GenerateTokenToResetUserForgottenPassword(${'$'}email: String!) {
          |  generateTokenToResetUserForgottenPassword(input: {email: ${'$'}email}) {
          |    __typename
          |    success
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Must equal the operation name GenerateTokenToResetUserForgottenPassword declared in
     * QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GenerateTokenToResetUserForgottenPassword"
    }
  }
}
