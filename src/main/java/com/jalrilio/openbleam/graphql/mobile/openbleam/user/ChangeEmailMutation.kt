/*
 * Wraps the ChangeEmail GraphQL mutation for an Apollo client. The email passed to the constructor
 * becomes the only request variable, and composeRequestBody combines it with QUERY_DOCUMENT and
 * OPERATION_NAME into the request body. A response is read back through parse, which hands the
 * reader to Data and then to ChangeEmail through their companion invoke operators. Data and
 * ChangeEmail also have marshallers that write the same fields back out in RESPONSE_FIELDS order.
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

data class ChangeEmailMutation(
  val email: String
) : Mutation<ChangeEmailMutation.Data, ChangeEmailMutation.Data, Operation.Variables> {
  /**
   * This field is left out of Java serialization. The anonymous object reads email from the
   * enclosing instance at each call and keeps no copy of its own.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // A new map is built on every call, keyed by the same name as $email in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["email"] = this@ChangeEmailMutation.email
    }

    // Writes email into the variables of the request body. The key must match the $email variable
    // declared in QUERY_DOCUMENT.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("email", this@ChangeEmailMutation.email)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the raw and the wrapped type here, so the parsed data passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * Copies the bytes into an okio Buffer and passes them to the BufferedSource overload, so every
   * parse path ends in SimpleOperationResponseParser.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * The positional false and true mean the body gets no persisted-query extension and does include
   * the full query text.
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

  data class ChangeEmail(
    val __typename: String,
    val success: Boolean
  ) {
    // Fields are written by RESPONSE_FIELDS index, so these calls must follow the order of that
    // array.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@ChangeEmail.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@ChangeEmail.success)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forBoolean("success", "success", null, false, null)
          )

      /**
       * Reads the fields in array order. Both fields are declared non-optional, and the !! throws
       * a NullPointerException when __typename or success is missing, so no partial object is
       * built.
       */
      operator fun invoke(reader: ResponseReader): ChangeEmail = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val success = readBoolean(RESPONSE_FIELDS[1])!!
        ChangeEmail(
          __typename = __typename,
          success = success
        )
      }
    }
  }

  data class Data(
    val changeEmail: ChangeEmail?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.changeEmail?.marshaller())
    }

    companion object {
      /**
       * changeEmail is marked optional (true). Its argument map mirrors input: {email: $email} and
       * marks email as a reference to the variable named email, not as a literal value.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("changeEmail", "changeEmail", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "email" to mapOf<String, Any>("kind" to "Variable", "variableName" to "email"))), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // readObject gives null when changeEmail in the response is null, and Data then holds
        // null.
        val changeEmail = readObject<ChangeEmail>(RESPONSE_FIELDS[0]) { reader ->
          ChangeEmail(reader)
        }
        Data(
          changeEmail = changeEmail
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "d0fb2982543af1999d310ce0ef3e29ba99320beb10e8335022c9fc6e5826bcbb"

    /**
     * ${'$'} puts a literal dollar sign into the text, because a bare $ would start a Kotlin
     * string template. trimMargin removes the | margins before minify compacts the whitespace.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation ChangeEmail(${'$'}email: String!) {
          |  changeEmail(input: {email: ${'$'}email}) {
          |    __typename
          |    success
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Matches the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "ChangeEmail"
    }
  }
}
