/*
 * Defines a GraphQL mutation that removes the metadata attribute named by key from the item whose
 * URI is id, and reads back the item's typename and id. The constructor values reach the request
 * through the variables object: valueMap exposes them as a map, and marshaller writes id through
 * the NXRN custom scalar. Every parse overload ends in SimpleOperationResponseParser, which builds
 * the result through responseFieldMapper. That mapper reads Data, then RemoveMetadataAttribute,
 * then Item. Each nested class's marshaller writes the same fields back in the reverse direction,
 * using the same RESPONSE_FIELDS arrays.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.CustomType
import okio.ByteString
import java.io.IOException
import java.net.URI
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

class RemoveMetadataAttributeMutation(
  val id: URI,
  val key: String
) : Mutation<RemoveMetadataAttributeMutation.Data, RemoveMetadataAttributeMutation.Data, Operation.Variables> {
  /**
   * The other parse overloads all funnel into this one. A ByteString is wrapped in a Buffer, and
   * missing adapters fall back to ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * The flags passed here are autoPersistQueries = false and withQueryDocument = true, so the body
   * carries the full query text rather than relying on a persisted-query hash.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  override fun operationId(): String =
      OPERATION_ID

  override fun queryDocument(): String =
      QUERY_DOCUMENT

  /**
   * The response type and the wrapped type are both Data, so the parsed data passes through
   * unchanged.
   */
  override fun wrapData(data: RemoveMetadataAttributeMutation.Data?): RemoveMetadataAttributeMutation.Data? =
      data

  override fun variables(): Operation.Variables =
      variables

  override fun responseFieldMapper(): ResponseFieldMapper<RemoveMetadataAttributeMutation.Data> =
      ResponseFieldMapper.invoke { Data(it) }

  @Throws(IOException::class)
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
   * This name matches the mutation name declared in QUERY_DOCUMENT.
   */
  override fun name(): OperationName =
      OPERATION_NAME

  /**
   * This field is excluded from Java serialization; the anonymous object reads id and key from the
   * enclosing instance when its methods run.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The map keys must match the $id and $key variable names in QUERY_DOCUMENT.
    override fun valueMap(): Map<String, Any> = mutableMapOf<String, Any>().apply {
      put("id", this@RemoveMetadataAttributeMutation.id)
      put("key", this@RemoveMetadataAttributeMutation.key)
    }

    // The id is written as the NXRN custom type, so the adapter registered for that scalar decides
    // how the URI is serialised; key is written as a plain string.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("id", CustomType.NXRN, this@RemoveMetadataAttributeMutation.id)
      writer.writeString("key", this@RemoveMetadataAttributeMutation.key)
    }
  }

  data class Item(
    val __typename: String,
    val id: URI
  ) {
    fun marshaller(): ResponseFieldMarshaller =
        ResponseFieldMarshaller.invoke { writer ->
          writer.writeString(RESPONSE_FIELDS[0], this@Item.__typename)
          // The cast holds because index 1 was built with forCustomType, and writeCustom needs a
          // CustomTypeField.
          writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Item.id)
        }

    companion object {
      /**
       * Index 0 is __typename and index 1 is id; both the marshaller and invoke depend on this
       * order.
       */
      private val RESPONSE_FIELDS: Array<com.apollographql.apollo.api.ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null)
        )

      operator fun invoke(reader: ResponseReader): RemoveMetadataAttributeMutation.Item {
        // Both fields are declared non-optional, so a null value in the response fails here with a
        // NullPointerException rather than producing an Item.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val id = reader.readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!

        return RemoveMetadataAttributeMutation.Item(
          __typename = __typename,
          id = id
        )
      }
    }
  }

  data class RemoveMetadataAttribute(
    val __typename: String,
    val item: RemoveMetadataAttributeMutation.Item
  ) {
    fun marshaller(): ResponseFieldMarshaller =
        ResponseFieldMarshaller.invoke { writer ->
          writer.writeString(RESPONSE_FIELDS[0], this@RemoveMetadataAttribute.__typename)
          writer.writeObject(RESPONSE_FIELDS[1], this@RemoveMetadataAttribute.item.marshaller())
        }

    companion object {
      private val RESPONSE_FIELDS: Array<com.apollographql.apollo.api.ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("item", "item", null, false, null)
        )

      operator fun invoke(reader: ResponseReader): RemoveMetadataAttributeMutation.RemoveMetadataAttribute {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The lambda receives a reader scoped to the nested item object. The trailing !! rejects a
        // null item, because the field is declared non-optional.
        val item =
            reader.readObject<RemoveMetadataAttributeMutation.Item>(RESPONSE_FIELDS[1]) { reader ->
          Item(reader)
        }!!

        return RemoveMetadataAttributeMutation.RemoveMetadataAttribute(
          __typename = __typename,
          item = item
        )
      }
    }
  }

  /**
   * This field is nullable to match the optional flag (true) in its response field. A null result
   * yields Data(null) instead of an exception.
   */
  data class Data(
    val removeMetadataAttribute: RemoveMetadataAttributeMutation.RemoveMetadataAttribute?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller =
        ResponseFieldMarshaller.invoke { writer ->
          writer.writeObject(RESPONSE_FIELDS[0], this@Data.removeMetadataAttribute?.marshaller())
        }

    companion object {
      /**
       * The arguments map mirrors input: {id: $id, key: $key} in the document. Each entry refers
       * to an operation variable by name rather than holding a literal value.
       */
      private val RESPONSE_FIELDS: Array<com.apollographql.apollo.api.ResponseField> = arrayOf(
          ResponseField.forObject("removeMetadataAttribute", "removeMetadataAttribute", mapOf<String, Any>(
            "input" to mapOf("id" to mapOf(
                    "kind" to "Variable",
                    "variableName" to "id"
                  ),
            "key" to mapOf(
                    "kind" to "Variable",
                    "variableName" to "key"
                  )
            )
          ), true, null)
        )

      operator fun invoke(reader: ResponseReader): RemoveMetadataAttributeMutation.Data {
        val removeMetadataAttribute = reader.readObject<RemoveMetadataAttributeMutation.RemoveMetadataAttribute>(RESPONSE_FIELDS[0])
              { reader ->
          RemoveMetadataAttribute(reader)
        }

        return RemoveMetadataAttributeMutation.Data(
          removeMetadataAttribute = removeMetadataAttribute
        )
      }
    }
  }

  companion object {
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RemoveMetadataAttribute"
    }

    /**
     * The operationId() method returns this value as the operation's identifier.
     */
    private const val OPERATION_ID: String = "1359824a6258393033e7d4aaf8235366e073d80978cdd91257f80cca82403a9b"

    /**
     * The minified text is computed once, when the companion is initialised. The ${'$'} sequences
     * produce literal dollar signs inside the raw string. The selection set must stay in step with
     * the RESPONSE_FIELDS arrays above.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation RemoveMetadataAttribute(${'$'}id: NXRN!, ${'$'}key: String!) {
          |  removeMetadataAttribute(input: {id: ${'$'}id, key: ${'$'}key}) {
          |    __typename
          |    item {
          |      __typename
          |      id
          |    }
          |  }
          |}
          """.trimMargin()
        )
  }
}
