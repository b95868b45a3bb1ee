/*
 * Describes the UnpairThing GraphQL mutation, which takes a single id argument and reads back the
 * affected item's typename and id. The client gets the variables and query text from this object
 * to build the request body, and then uses responseFieldMapper() or parse() to build Data, which
 * holds an optional UnpairThing, which holds a required Item. The RESPONSE_FIELDS table in each
 * nested type drives both reading through invoke and writing through marshaller().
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

data class UnpairThingMutation(
  val id: URI
) : Mutation<UnpairThingMutation.Data, UnpairThingMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The single key "id" has to match $id in QUERY_DOCUMENT and the variableName in Data's
    // argument map.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["id"] = this@UnpairThingMutation.id
    }

    // The URI is serialized through the NXRN entry of the ScalarTypeAdapters that are in use when
    // the body is composed.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("id", CustomType.NXRN, this@UnpairThingMutation.id)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the raw and the wrapped type here, so there is nothing to wrap.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * Every parse overload ends up in SimpleOperationResponseParser; the ones without adapters fall
   * back to ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * The flags read false for autoPersistQueries and true for withQueryDocument, the same order as
   * the named overload below.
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
   * Required payload of unpairThing. A null __typename or item throws NullPointerException at the
   * !! reads in invoke instead of yielding a partial object.
   */
  data class UnpairThing(
    val __typename: String,
    val item: Item
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@UnpairThing.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@UnpairThing.item.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("item", "item", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): UnpairThing = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The lambda builds the nested Item from a reader scoped to the item object.
        val item = readObject<Item>(RESPONSE_FIELDS[1]) { reader ->
          Item(reader)
        }!!
        UnpairThing(
          __typename = __typename,
          item = item
        )
      }
    }
  }

  /**
   * The item returned by unpairThing, with its id read as a URI.
   */
  data class Item(
    val __typename: String,
    val id: URI
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Item.__typename)
      // The cast relies on index 1 being the field built by forCustomType; any other entry there
      // fails with ClassCastException.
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
   * The optional true flag on unpairThing lets a null result come back as Data(null), since this
   * read has no !! check.
   */
  data class Data(
    val unpairThing: UnpairThing?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.unpairThing?.marshaller())
    }

    companion object {
      /**
       * The input.id argument is stored as a variable reference named id, so its value comes from
       * variables() and not from a constant.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("unpairThing", "unpairThing", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "id" to mapOf<String, Any>("kind" to "Variable", "variableName" to "id"))), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val unpairThing = readObject<UnpairThing>(RESPONSE_FIELDS[0]) { reader ->
          UnpairThing(reader)
        }
        Data(
          unpairThing = unpairThing
        )
      }
    }
  }

  companion object {
    /**
     * Returned unchanged by operationId().
     */
    const val OPERATION_ID: String =
        "4a471e97c1639c0c17c7b4d3685deab395f02bebe3f99e8632e3f27267759b09"

    /**
     * The ${'$'} escape yields $id in the raw string; trimMargin removes the | margins and minify
     * collapses the whitespace.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation UnpairThing(${'$'}id: NXRN!) {
          |  unpairThing(input: {id: ${'$'}id}) {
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
     * Matches the UnpairThing name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UnpairThing"
    }
  }
}
