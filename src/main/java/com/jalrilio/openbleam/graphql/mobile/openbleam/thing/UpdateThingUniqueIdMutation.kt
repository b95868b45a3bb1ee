/*
 * Maps the GraphQL mutation that changes a Thing's unique-id attribute, given the Thing's NXRN id
 * and an optional key and value, and reads back the updated item's __typename and id. A caller
 * builds the data class with the arguments. variables() turns them into both a plain map and a
 * streaming marshaller, and composeRequestBody packs them with QUERY_DOCUMENT into a request body.
 * On the way back, parse hands the body to SimpleOperationResponseParser. That parser calls
 * responseFieldMapper, which builds Data, which builds UpdateThingUniqueId, which builds Item,
 * each reading fields in the order of its own RESPONSE_FIELDS.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing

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
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.CustomType
import java.net.URI
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Equality and hashCode come from id, key and value only, since variables is declared in the body
 * and not in the constructor.
 */
data class UpdateThingUniqueIdMutation(
  val id: URI,
  val key: Input<String> = Input.absent(),
  val value: Input<String> = Input.absent()
) : Mutation<UpdateThingUniqueIdMutation.Data, UpdateThingUniqueIdMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Always contains id; key and value are added only when their Input is defined. For example,
    // key = Input.fromNullable("serial") with value left absent gives {id, key="serial"} and no
    // "value" entry. An Input defined with a null value puts an explicit null into the map.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["id"] = this@UpdateThingUniqueIdMutation.id
      if (this@UpdateThingUniqueIdMutation.key.defined) {
        this["key"] = this@UpdateThingUniqueIdMutation.key.value
      }
      if (this@UpdateThingUniqueIdMutation.value.defined) {
        this["value"] = this@UpdateThingUniqueIdMutation.value.value
      }
    }

    // Writes the same entries as valueMap in the same order. id goes through writeCustom with
    // CustomType.NXRN, so the scalar adapter registered for that type turns the URI into its wire
    // form.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("id", CustomType.NXRN, this@UpdateThingUniqueIdMutation.id)
      if (this@UpdateThingUniqueIdMutation.key.defined) {
        writer.writeString("key", this@UpdateThingUniqueIdMutation.key.value)
      }
      if (this@UpdateThingUniqueIdMutation.value.defined) {
        writer.writeString("value", this@UpdateThingUniqueIdMutation.value.value)
      }
    }
  }

  /**
   * OPERATION_ID is a fixed string that identifies this exact document when the server is asked
   * for it by id instead of by full text.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data serves as both the raw and the wrapped data type, so the value passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this with the reader positioned at the response's data object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * The ByteString overloads copy the bytes into an okio Buffer and reuse the BufferedSource path;
   * the overloads without adapters pass ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * Uses autoPersistQueries = false and withQueryDocument = true, so the full query text is sent
   * and no persisted-query hash is attached.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Lets a caller choose both flags, for example autoPersistQueries = true with withQueryDocument
   * = false to send only the operation id.
   */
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
   * Payload of the mutation field. item is non-null here because its ResponseField is declared
   * non-optional.
   */
  data class UpdateThingUniqueId(
    val __typename: String,
    val item: Item
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@UpdateThingUniqueId.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@UpdateThingUniqueId.item.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("item", "item", null, false, null)
          )

      /**
       * Reads __typename, then item. Either !! throws NullPointerException if the response has
       * null for that field, so a response without an item fails instead of producing a partial
       * object.
       */
      operator fun invoke(reader: ResponseReader): UpdateThingUniqueId = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val item = readObject<Item>(RESPONSE_FIELDS[1]) { reader ->
          Item(reader)
        }!!
        UpdateThingUniqueId(
          __typename = __typename,
          item = item
        )
      }
    }
  }

  /**
   * The Thing that was updated, reduced to its __typename and NXRN id.
   */
  data class Item(
    val __typename: String,
    val id: URI
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Item.__typename)
      // The cast is needed because writeCustom takes a CustomTypeField, and RESPONSE_FIELDS[1] was
      // built by forCustomType, so the cast holds.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Item.id)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null)
          )

      operator fun invoke(reader: ResponseReader): Item = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        Item(
          __typename = __typename,
          id = id
        )
      }
    }
  }

  /**
   * Root of the response. updateThingUniqueId is nullable because its field is declared optional
   * (true), so a null result yields Data(null) rather than an exception.
   */
  data class Data(
    val updateThingUniqueId: UpdateThingUniqueId?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.updateThingUniqueId?.marshaller())
    }

    companion object {
      /**
       * The arguments map names each input entry as a Variable reference ("id", "key", "value").
       * The reader resolves these against variables(), so the field's identity depends on the
       * values actually sent.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("updateThingUniqueId", "updateThingUniqueId", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "id" to mapOf<String, Any>("kind" to "Variable", "variableName" to "id"),
              "key" to mapOf<String, Any>("kind" to "Variable", "variableName" to "key"),
              "value" to mapOf<String, Any>("kind" to "Variable", "variableName" to "value"))), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // Unlike the nested readers, no !! here: a null updateThingUniqueId is kept as null.
        val updateThingUniqueId = readObject<UpdateThingUniqueId>(RESPONSE_FIELDS[0]) { reader ->
          UpdateThingUniqueId(reader)
        }
        Data(
          updateThingUniqueId = updateThingUniqueId
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "cdae6b66c1e8e6dae82b21d787f5ef2da4e05f4d6c3f14301f5473c9a853b431"

    /**
     * ${'$'} puts a literal $ into the raw string, and trimMargin strips everything up to and
     * including each "|". The result is then minified before it is stored.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation UpdateThingUniqueId(${'$'}id: NXRN!, ${'$'}key: String, ${'$'}value: String) {
          |  updateThingUniqueId(input: {id: ${'$'}id, key: ${'$'}key, value: ${'$'}value}) {
          |    __typename
          |    item {
          |      __typename
          |      id
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * The name returned matches the operation name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateThingUniqueId"
    }
  }
}
