/*
 * Builds and decodes one GraphQL mutation that stores a named part into a bucket, asking the
 * server to detect the media type and to overwrite any existing resource. The two constructor
 * values feed the variables object, which the request composer writes next to QUERY_DOCUMENT. The
 * response is parsed into Data, which nests StoreResource, Resource and Link, and each of these
 * reads fields by position from its own RESPONSE_FIELDS array. The same arrays drive the
 * marshallers that write the objects back out, so each array's order must stay matched to the
 * indices used in both directions.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.store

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
import java.net.URI
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class StoreResourceMutation(
  val bucketId: URI,
  val partName: String
) : Mutation<StoreResourceMutation.Data, StoreResourceMutation.Data, Operation.Variables> {
  /**
   * Marked transient so Java serialization of the data class skips this anonymous object; it reads
   * the outer constructor properties through the enclosing reference each time it is asked.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // valueMap and marshaller must list the same two keys, because both describe the $bucketId and
    // $partName variables declared in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["bucketId"] = this@StoreResourceMutation.bucketId
      this["partName"] = this@StoreResourceMutation.partName
    }

    // bucketId goes through the NXRN custom scalar, so the scalar adapter registered for that type
    // decides the URI's wire form; partName is written as a plain string.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("bucketId", CustomType.NXRN, this@StoreResourceMutation.bucketId)
      writer.writeString("partName", this@StoreResourceMutation.partName)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the raw and the wrapped type here, so it is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every parse overload ends here: the ByteString forms first copy the bytes into an okio Buffer,
   * and the forms without adapters pass ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * The positional false and true follow the parameter order of the named overload below, so
   * automatic persisted queries are off and the full query document is included in the body.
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

  data class StoreResource(
    val __typename: String,
    val resource: Resource
  ) {
    // Writes fields in RESPONSE_FIELDS order and delegates the nested resource to its own
    // marshaller.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@StoreResource.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@StoreResource.resource.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("resource", "resource", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): StoreResource = reader.run {
        // Both fields are declared non-null, so a missing or null value throws
        // NullPointerException instead of yielding a partial object.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val resource = readObject<Resource>(RESPONSE_FIELDS[1]) { reader ->
          Resource(reader)
        }!!
        StoreResource(
          __typename = __typename,
          resource = resource
        )
      }
    }
  }

  data class Resource(
    val __typename: String,
    val name: String,
    val link: Link
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Resource.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Resource.name)
      writer.writeObject(RESPONSE_FIELDS[2], this@Resource.link.marshaller())
    }

    companion object {
      /**
       * The link entry carries the downloadMode OPEN argument so it mirrors link(options:
       * {downloadMode: OPEN}) in QUERY_DOCUMENT; keep the two in step.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("name", "name", null, false, null),
          ResponseField.forObject("link", "link", mapOf<String, Any>(
            "options" to mapOf<String, Any>(
              "downloadMode" to "OPEN")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Resource = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val name = readString(RESPONSE_FIELDS[1])!!
        val link = readObject<Link>(RESPONSE_FIELDS[2]) { reader ->
          Link(reader)
        }!!
        Resource(
          __typename = __typename,
          name = name,
          link = link
        )
      }
    }
  }

  data class Link(
    val __typename: String,
    val href: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Link.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Link.href)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("href", "href", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Link = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // href is required like the other fields of these nested types, and a null value throws.
        val href = readString(RESPONSE_FIELDS[1])!!
        Link(
          __typename = __typename,
          href = href
        )
      }
    }
  }

  data class Data(
    val storeResource: StoreResource?
  ) : Operation.Data {
    /**
     * storeResource is nullable, so a null value skips the nested marshaller and writes null for
     * the field.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.storeResource?.marshaller())
    }

    companion object {
      /**
       * The arguments map repeats the input object of QUERY_DOCUMENT. The kind Variable entries
       * point at the operation variables by name, while detectMediaType and overwrite are fixed to
       * true. The trailing true marks the field optional, which is why invoke reads it without !!.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("storeResource", "storeResource", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "bucketId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "bucketId"),
              "partName" to mapOf<String, Any>("kind" to "Variable", "variableName" to "partName"),
              "detectMediaType" to true,
              "overwrite" to true)), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // Unlike the nested readers, a null storeResource is accepted and stored as null in Data.
        val storeResource = readObject<StoreResource>(RESPONSE_FIELDS[0]) { reader ->
          StoreResource(reader)
        }
        Data(
          storeResource = storeResource
        )
      }
    }
  }

  companion object {
    /**
     * Constant returned by operationId() for every instance; it is not recomputed from
     * QUERY_DOCUMENT here.
     */
    const val OPERATION_ID: String =
        "8a5ef67f9a7a202cc1c3df7cc1a6d9285fe10666168eed7689ed3eb2f32ef361"

    /**
     * trimMargin drops everything up to each leading '|'. ${'$'} puts a literal dollar sign into
     * the raw string, so the text reads $bucketId. The result is minified once, when the companion
     * object is initialised.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation StoreResource(${'$'}bucketId: NXRN!, ${'$'}partName: String!) {
          |  storeResource(input: {bucketId: ${'$'}bucketId, partName: ${'$'}partName, detectMediaType: true, overwrite: true}) {
          |    __typename
          |    resource {
          |      __typename
          |      name
          |      link(options: {downloadMode: OPEN}) {
          |        __typename
          |        href
          |      }
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * The name matches the mutation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "StoreResource"
    }
  }
}
