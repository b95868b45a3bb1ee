/*
 * Describes the RefreshToken GraphQL mutation for the Apollo runtime. It turns a single token
 * string into request variables, supplies the query text and operation identity, and reads the
 * JSON reply into nested Data, RefreshToken and Auth objects. Outgoing requests go through
 * composeRequestBody, which takes the document from QUERY_DOCUMENT and the variables from the
 * private variables object. Replies go through parse, which hands the body to
 * SimpleOperationResponseParser, which calls responseFieldMapper to build Data and, below it,
 * RefreshToken and Auth. Each nested class indexes one RESPONSE_FIELDS array from both its reader
 * and its marshaller, so the two only agree while those indices line up.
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

data class RefreshTokenMutation(
  val token: String
) : Mutation<RefreshTokenMutation.Data, RefreshTokenMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The key must equal the $token variable declared in QUERY_DOCUMENT, because the Data field
    // arguments refer to the variable by that name.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["token"] = this@RefreshTokenMutation.token
    }

    // Writes the variables JSON object for the request body. Token is a non-null String, so it is
    // always written and never skipped.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeString("token", this@RefreshTokenMutation.token)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Returns its argument unchanged because this operation uses Data as both its raw and its
   * wrapped result type.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every other parse overload ends here. The ByteString forms first wrap the bytes in an okio
   * Buffer, and the forms without adapters pass ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * Passes autoPersistQueries = false and withQueryDocument = true, so the body carries the full
   * query text from QUERY_DOCUMENT.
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
   * Payload of the refreshToken field. Auth is nullable, so a reply whose auth is null still
   * parses, with auth left null.
   */
  data class RefreshToken(
    val __typename: String,
    val auth: Auth?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@RefreshToken.__typename)
      // When auth is null, this writes a null object for the field instead of skipping it.
      writer.writeObject(RESPONSE_FIELDS[1], this@RefreshToken.auth?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("auth", "auth", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): RefreshToken = reader.run {
        // __typename is declared non-null, so !! throws a NullPointerException if the reply omits
        // it or sends null.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val auth = readObject<Auth>(RESPONSE_FIELDS[1]) { reader ->
          Auth(reader)
        }
        RefreshToken(
          __typename = __typename,
          auth = auth
        )
      }
    }
  }

  /**
   * All three strings are required. Invoke throws on the first one that comes back null, so a
   * reply missing refreshToken fails even when accessToken is present.
   */
  data class Auth(
    val __typename: String,
    val accessToken: String,
    val refreshToken: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Auth.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Auth.accessToken)
      writer.writeString(RESPONSE_FIELDS[2], this@Auth.refreshToken)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("accessToken", "accessToken", null, false, null),
          ResponseField.forString("refreshToken", "refreshToken", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Auth = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val accessToken = readString(RESPONSE_FIELDS[1])!!
        val refreshToken = readString(RESPONSE_FIELDS[2])!!
        Auth(
          __typename = __typename,
          accessToken = accessToken,
          refreshToken = refreshToken
        )
      }
    }
  }

  data class Data(
    val refreshToken: RefreshToken?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.refreshToken?.marshaller())
    }

    companion object {
      /**
       * The arguments map records that input.refreshToken takes its value from the variable token.
       * For example, token = "abc" corresponds to refreshToken(input: {refreshToken: "abc"}).
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("refreshToken", "refreshToken", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "refreshToken" to mapOf<String, Any>("kind" to "Variable", "variableName" to "token"))), true, null)
          )

      /**
       * A null refreshToken field yields Data(refreshToken = null) rather than an error, because
       * that field is marked optional.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val refreshToken = readObject<RefreshToken>(RESPONSE_FIELDS[0]) { reader ->
          RefreshToken(reader)
        }
        Data(
          refreshToken = refreshToken
        )
      }
    }
  }

  companion object {
    /**
     * Returned unchanged by operationId() as this operation's fixed identifier.
     */
    const val OPERATION_ID: String =
        "7bcf57770fa00cd811a9c3cbc90cf80b9bcd45a0c90c05daf90cf228ac3f2891"

    /**
     * ${'$'} emits a literal dollar sign, because a bare $ would start a Kotlin string template.
     * trimMargin drops the leading | markers and minify then compacts the whitespace. The selected
     * field names must match the names listed in the RESPONSE_FIELDS arrays.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation RefreshToken(${'$'}token: String!) {
          |  refreshToken(input: {refreshToken: ${'$'}token}) {
          |    __typename
          |    auth {
          |      __typename
          |      accessToken
          |      refreshToken
          |    }
          |  }
          |}
          """.trimMargin()
        )

    val OPERATION_NAME: OperationName = object : OperationName {
      // Must match the operation name in QUERY_DOCUMENT, which is also RefreshToken.
      override fun name(): String = "RefreshToken"
    }
  }
}
