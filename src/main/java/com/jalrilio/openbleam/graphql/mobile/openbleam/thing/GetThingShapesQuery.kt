/*
 * Wraps a GraphQL query that lists thing shapes, optionally narrowed by a ThingShapeQuery input,
 * and maps the paged reply into typed objects. The optional query variable is sent only when its
 * Input is defined, and the request composer sends it with QUERY_DOCUMENT. Parsing starts at Data,
 * which requires thingShapes, then reads a required Page and a required list of Items. Each Item
 * reads its __typename and a ThingShapeFragment from the same reader. The marshallers write the
 * same tree back out in the same order.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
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
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.fragment.AttributeFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.fragment.ThingShapeFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.CustomType
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingShapeQuery
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class GetThingShapesQuery(
  val query: Input<ThingShapeQuery> = Input.absent()
) : Query<GetThingShapesQuery.Data, GetThingShapesQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // With Input.absent() the map stays empty and the query variable is left out. A defined Input
    // holding null adds the key with a null value.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (this@GetThingShapesQuery.query.defined) {
        this["query"] = this@GetThingShapesQuery.query.value
      }
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@GetThingShapesQuery.query.defined) {
        // A defined value is written by ThingShapeQuery's own marshaller; a defined null passes
        // null to writeObject.
        writer.writeObject("query", this@GetThingShapesQuery.query.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this with a reader on the data object, and Data.invoke reads down from there.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * The other parse overloads end here. They use ScalarTypeAdapters.DEFAULT when none is given,
   * which also covers the LONG scalar in Page, and a ByteString is first written into an okio
   * Buffer.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * The short forms fix autoPersistQueries to false and withQueryDocument to true; only the
   * three-argument form changes them.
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
   * The paged result, holding page metadata and the items of the current page. The field
   * definitions below mark both as required.
   */
  data class ThingShapes(
    val __typename: String,
    val page: Page,
    val items: List<Item>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@ThingShapes.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@ThingShapes.page.marshaller())
      // The list parameter of the writer callback is nullable, hence the safe call. items itself
      // has a non-null type, and each element is written through its own marshaller in order.
      writer.writeList(RESPONSE_FIELDS[2], this@ThingShapes.items) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("page", "page", null, false, null),
          ResponseField.forList("items", "items", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): ThingShapes = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // page is declared non-optional, and !! fails the parse if it is missing.
        val page = readObject<Page>(RESPONSE_FIELDS[1]) { reader ->
          Page(reader)
        }!!
        // Each list element is read as an object. !! rejects a missing list, and map { it!! }
        // rejects null elements, so a reply such as items: [{...}, null] throws instead of giving
        // a list with a gap.
        val items = readList<Item>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Item> { reader ->
            Item(reader)
          }
        }!!.map { it!! }
        ThingShapes(
          __typename = __typename,
          page = page,
          items = items
        )
      }
    }
  }

  /**
   * Paging metadata for the returned page. total is a LONG custom scalar, while start and
   * totalPages are plain GraphQL ints.
   */
  data class Page(
    val __typename: String,
    val start: Int,
    val total: Long,
    val totalPages: Int,
    val hasNext: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Page.__typename)
      writer.writeInt(RESPONSE_FIELDS[1], this@Page.start)
      // The array is typed as ResponseField, so total must be cast to CustomTypeField before the
      // custom-scalar writer accepts it.
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@Page.total)
      writer.writeInt(RESPONSE_FIELDS[3], this@Page.totalPages)
      writer.writeBoolean(RESPONSE_FIELDS[4], this@Page.hasNext)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forInt("start", "start", null, false, null),
          ResponseField.forCustomType("total", "total", null, false, CustomType.LONG, null),
          ResponseField.forInt("totalPages", "totalPages", null, false, null),
          ResponseField.forBoolean("hasNext", "hasNext", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Page = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val start = readInt(RESPONSE_FIELDS[1])!!
        // total is read through the adapter registered for CustomType.LONG; the cast is needed for
        // the same reason as in marshaller.
        val total = readCustomType<Long>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
        val totalPages = readInt(RESPONSE_FIELDS[3])!!
        // Every Page field is required, so any missing value throws at its !!.
        val hasNext = readBoolean(RESPONSE_FIELDS[4])!!
        Page(
          __typename = __typename,
          start = start,
          total = total,
          totalPages = totalPages,
          hasNext = hasNext
        )
      }
    }
  }

  /**
   * One shape in items. Its data comes from the ThingShapeFragment spread onto it.
   */
  data class Item(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Item.__typename)
      // Fragment fields are written into the item's own writer, which matches the flat layout
      // invoke reads.
      this@Item.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Item = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The same reader is reused because the fragment is spread directly into the item, not
        // nested under a field.
        val fragments = Fragments(reader)
        Item(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val thingShapeFragment: ThingShapeFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.thingShapeFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! makes ThingShapeFragment mandatory for every item, so one unreadable item fails
          // the whole list.
          val thingShapeFragment = readFragment<ThingShapeFragment>(RESPONSE_FIELDS[0]) { reader ->
            ThingShapeFragment(reader)
          }!!
          Fragments(
            thingShapeFragment = thingShapeFragment
          )
        }
      }
    }
  }

  /**
   * Root of the reply. thingShapes is non-null, so a reply without it fails in invoke rather than
   * yielding a Data.
   */
  data class Data(
    val thingShapes: ThingShapes
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.thingShapes.marshaller())
    }

    companion object {
      /**
       * The argument map binds the query argument of thingShapes to the query variable, whose
       * value comes from variables().
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("thingShapes", "thingShapes", mapOf<String, Any>(
            "query" to mapOf<String, Any>("kind" to "Variable", "variableName" to "query")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val thingShapes = readObject<ThingShapes>(RESPONSE_FIELDS[0]) { reader ->
          ThingShapes(reader)
        }!!
        Data(
          thingShapes = thingShapes
        )
      }
    }
  }

  companion object {
    /**
     * Identifier that operationId() returns; the composer uses it for automatic persisted queries.
     */
    const val OPERATION_ID: String =
        "5c7b0b4911f9c5674aae2cd46a438def0b78552ffafe8c8853acb96debb0cfaa"

    /**
     * trimMargin removes the bar margins, and ${'$'} yields a literal dollar sign for the
     * variable, before minify compacts the text. Both fragments are included so their spreads
     * resolve. This selection must match what Page, Item and ThingShapeFragment read.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query GetThingShapes(${'$'}query: ThingShapeQuery) {
          |  thingShapes(query: ${'$'}query) {
          |    __typename
          |    page {
          |      __typename
          |      start
          |      total
          |      totalPages
          |      hasNext
          |    }
          |    items {
          |      __typename
          |      ...ThingShapeFragment
          |    }
          |  }
          |}
          |fragment ThingShapeFragment on ThingShape {
          |  __typename
          |  id
          |  nameAttribute {
          |    __typename
          |    ...AttributeFragment
          |  }
          |  externalId
          |  labels
          |  image {
          |    __typename
          |    ...AttributeFragment
          |  }
          |}
          |fragment AttributeFragment on Attribute {
          |  __typename
          |  key
          |  value
          |}
          """.trimMargin()
        )

    /**
     * Operation name sent with the request, matching the query declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetThingShapes"
    }
  }
}
