/*
 * Defines a GraphQL mutation that deletes the resources in a bucket that match a filter,
 * optionally recursively, and reads back a success flag. The constructor fixes the three
 * variables. Apollo calls variables() to serialize them, composes a request body from the
 * operation ID and the minified query document, and parses the reply through responseFieldMapper
 * into Data, which wraps a nullable DeleteResources. Each nested class reads itself from a
 * ResponseReader and writes itself back through a marshaller, and both directions use the same
 * RESPONSE_FIELDS array in the same index order.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.store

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
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.CustomType
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceFilter
import java.net.URI
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class DeleteResourcesMutation(
  val bucketId: URI,
  val filter: ResourceFilter,
  val recursive: Input<Boolean> = Input.absent()
) : Mutation<DeleteResourcesMutation.Data, DeleteResourcesMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // bucketId and filter are always present; recursive is added only when defined, so an absent
    // flag gives a two-entry map and a defined one, even holding null, gives three.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["bucketId"] = this@DeleteResourcesMutation.bucketId
      this["filter"] = this@DeleteResourcesMutation.filter
      if (this@DeleteResourcesMutation.recursive.defined) {
        this["recursive"] = this@DeleteResourcesMutation.recursive.value
      }
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("bucketId", CustomType.NXRN, this@DeleteResourcesMutation.bucketId)
      // The filter is nested as an object and serialized by ResourceFilter's own marshaller.
      writer.writeObject("filter", this@DeleteResourcesMutation.filter.marshaller())
      if (this@DeleteResourcesMutation.recursive.defined) {
        writer.writeBoolean("recursive", this@DeleteResourcesMutation.recursive.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is returned unchanged, so the operation's result type is the same as its raw data type.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Only this overload does the parsing; the other three wrap a ByteString in a Buffer or fill in
   * ScalarTypeAdapters.DEFAULT and then delegate here.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * The positional arguments map to autoPersistQueries = false and withQueryDocument = true, so
   * these two overloads always include the full query text.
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
   * Payload of the deleteResources field; both properties are declared non-optional in
   * RESPONSE_FIELDS below.
   */
  data class DeleteResources(
    val __typename: String,
    val success: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@DeleteResources.__typename)
      writer.writeBoolean(RESPONSE_FIELDS[1], this@DeleteResources.success)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forBoolean("success", "success", null, false, null)
          )

      /**
       * Reads the fields in RESPONSE_FIELDS order; the !! asserts turn a missing __typename or
       * success into a NullPointerException instead of a partly filled object.
       */
      operator fun invoke(reader: ResponseReader): DeleteResources = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val success = readBoolean(RESPONSE_FIELDS[1])!!
        DeleteResources(
          __typename = __typename,
          success = success
        )
      }
    }
  }

  /**
   * Root of the response; deleteResources is nullable, matching the optional flag true on its
   * response field, so a null payload is kept as null rather than failing.
   */
  data class Data(
    val deleteResources: DeleteResources?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.deleteResources?.marshaller())
    }

    companion object {
      /**
       * The arguments mirror the query document: one input object whose three entries refer to the
       * operation variables by name instead of holding their values.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("deleteResources", "deleteResources", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "bucketId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "bucketId"),
              "filter" to mapOf<String, Any>("kind" to "Variable", "variableName" to "filter"),
              "recursive" to mapOf<String, Any>("kind" to "Variable", "variableName" to "recursive"))), true, null)
          )

      /**
       * readObject returns null for a null deleteResources, and the nested DeleteResources reader
       * runs only for a present object.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val deleteResources = readObject<DeleteResources>(RESPONSE_FIELDS[0]) { reader ->
          DeleteResources(reader)
        }
        Data(
          deleteResources = deleteResources
        )
      }
    }
  }

  companion object {
    /**
     * Identifier sent for this operation; it belongs to the exact query text, so editing
     * QUERY_DOCUMENT without changing it leaves the two out of step.
     */
    const val OPERATION_ID: String =
        "5be6c9669fc371446cc7a6c411e788499e92252fbbdecd09b0fef7149427bafa"

    /**
     * The ${'$'} escapes put literal dollar signs into the GraphQL variable names, and trimMargin
     * removes the leading | margins before the minifier compacts the text.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation DeleteResources(${'$'}bucketId: NXRN!, ${'$'}filter: ResourceFilter!, ${'$'}recursive: Boolean) {
          |  deleteResources(input: {bucketId: ${'$'}bucketId, filter: ${'$'}filter, recursive: ${'$'}recursive}) {
          |    __typename
          |    success
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Must match the operation name DeleteResources declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "DeleteResources"
    }
  }
}
