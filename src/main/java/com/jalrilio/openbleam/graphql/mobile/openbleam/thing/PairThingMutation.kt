/*
 * Describes the PairThing GraphQL mutation for an Apollo client: it holds the id and ubcode
 * arguments, supplies the query text and variables for the request, and turns the JSON reply back
 * into typed objects. A caller builds an instance and hands it to the client, which calls
 * variables(), queryDocument() and composeRequestBody() to send it, then responseFieldMapper() or
 * parse() to read the answer. Reading goes from Data to PairThing to Item, and each reads its own
 * RESPONSE_FIELDS table. The marshaller() methods write those same fields back out, field by
 * field.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing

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

data class PairThingMutation(
  val id: URI,
  val ubcode: String
) : Mutation<PairThingMutation.Data, PairThingMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The keys must match the $id and $ubcode names in QUERY_DOCUMENT and the variableName entries
    // in Data's argument map.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["id"] = this@PairThingMutation.id
      this["ubcode"] = this@PairThingMutation.ubcode
    }

    // id goes through the adapter that the supplied ScalarTypeAdapters holds for the NXRN custom
    // type, while ubcode is a plain string.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("id", CustomType.NXRN, this@PairThingMutation.id)
      writer.writeString("ubcode", this@PairThingMutation.ubcode)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The wrapped type is Data itself, so the data is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * The bytes are written into a fresh okio Buffer so that both byte-based overloads end in the
   * BufferedSource parser.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * The positional arguments follow the named overload below: automatic persisted queries off and
   * the query document included.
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
   * Non-null payload of pairThing. Both fields are required, so a null __typename or item makes
   * the !! reads in invoke throw NullPointerException.
   */
  data class PairThing(
    val __typename: String,
    val item: Item
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PairThing.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@PairThing.item.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("item", "item", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): PairThing = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val item = readObject<Item>(RESPONSE_FIELDS[1]) { reader ->
          Item(reader)
        }!!
        PairThing(
          __typename = __typename,
          item = item
        )
      }
    }
  }

  /**
   * The item in the reply, with its id turned into a URI through the NXRN custom scalar.
   */
  data class Item(
    val __typename: String,
    val id: URI
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Item.__typename)
      // The cast holds only because RESPONSE_FIELDS[1] is built by forCustomType; swapping the
      // array entries would make it throw ClassCastException.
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
   * pairThing is nullable because its field is declared optional by the true argument, so a null
   * pairThing in the reply gives Data(null) instead of throwing.
   */
  data class Data(
    val pairThing: PairThing?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.pairThing?.marshaller())
    }

    companion object {
      /**
       * The arguments record input.id and input.ubcode as references to operation variables by
       * name rather than literal values, mirroring the argument written in QUERY_DOCUMENT.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("pairThing", "pairThing", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "id" to mapOf<String, Any>("kind" to "Variable", "variableName" to "id"),
              "ubcode" to mapOf<String, Any>("kind" to "Variable", "variableName" to "ubcode"))), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val pairThing = readObject<PairThing>(RESPONSE_FIELDS[0]) { reader ->
          PairThing(reader)
        }
        Data(
          pairThing = pairThing
        )
      }
    }
  }

  companion object {
    /**
     * Returned unchanged by operationId().
     */
    const val OPERATION_ID: String =
        "991f00eb7e13e023e183d63a08b931a3ef230c6ba342c6fe8aac14196a8524eb"

    /**
     * ${'$'} puts a literal dollar sign into the raw string, trimMargin strips each leading |
     * margin, and minify collapses the whitespace before the text is sent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation PairThing(${'$'}id: NXRN!, ${'$'}ubcode: String!) {
          |  pairThing(input: {id: ${'$'}id, ubcode: ${'$'}ubcode}) {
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
     * Matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PairThing"
    }
  }
}
