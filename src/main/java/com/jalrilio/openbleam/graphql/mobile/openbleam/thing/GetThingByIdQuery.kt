/*
 * Wraps a GraphQL query that fetches one thing by its id and maps the reply into typed objects.
 * The single URI variable is written through the NXRN custom scalar, and the request composer
 * sends it with QUERY_DOCUMENT. Parsing runs from Data, whose thing may be null, into Thing, which
 * reads __typename and then passes the same reader to Fragments to build a ThingViewFragment. The
 * marshallers write that tree back out in the same shape.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing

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
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.fragment.ThingViewFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.CustomType
import java.net.URI
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class GetThingByIdQuery(
  val id: URI
) : Query<GetThingByIdQuery.Data, GetThingByIdQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // id is required, so the map always holds exactly one entry.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["id"] = this@GetThingByIdQuery.id
    }

    // The URI is converted by the adapter that the supplied ScalarTypeAdapters provides for NXRN.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("id", CustomType.NXRN, this@GetThingByIdQuery.id)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser hands this mapper a reader on the data object, and Data.invoke walks down from
   * there.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * The other parse overloads end here. They default to ScalarTypeAdapters.DEFAULT, and a
   * ByteString is first written into an okio Buffer.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * The short forms pass false for autoPersistQueries and true for withQueryDocument. The
   * three-argument form lets a caller choose both.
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
   * The thing object in the reply. One reader feeds both its __typename and its fragment, because
   * the fragment is spread directly into thing.
   */
  data class Thing(
    val __typename: String,
    val fragments: Fragments
  ) {
    // Fragment fields are written into this object's writer, not a nested one, which matches how
    // invoke reads them.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Thing.__typename)
      this@Thing.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Thing = reader.run {
        // !! turns a missing __typename into a NullPointerException.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Thing(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val thingViewFragment: ThingViewFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.thingViewFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        /**
         * The !! makes ThingViewFragment mandatory once a thing object is present, so a null from
         * readFragment fails the whole parse.
         */
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val thingViewFragment = readFragment<ThingViewFragment>(RESPONSE_FIELDS[0]) { reader ->
            ThingViewFragment(reader)
          }!!
          Fragments(
            thingViewFragment = thingViewFragment
          )
        }
      }
    }
  }

  /**
   * thing is optional, so a null thing field yields Data(null) instead of an error.
   */
  data class Data(
    val thing: Thing?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.thing?.marshaller())
    }

    companion object {
      /**
       * The argument map binds the thing field's id argument to the id variable, so its value is
       * resolved from variables().
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("thing", "thing", mapOf<String, Any>(
            "id" to mapOf<String, Any>("kind" to "Variable", "variableName" to "id")), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val thing = readObject<Thing>(RESPONSE_FIELDS[0]) { reader ->
          Thing(reader)
        }
        Data(
          thing = thing
        )
      }
    }
  }

  companion object {
    /**
     * Identifier that operationId() returns; the composer uses it for automatic persisted queries.
     */
    const val OPERATION_ID: String =
        "631ebf2ea27a73a8e175f7e21a02f977439680d0472277bb28539cb5779701b5"

    /**
     * ${'$'} emits the literal dollar sign of the GraphQL variable, and trimMargin drops the bar
     * margins before minify compacts the text. The fragments travel in the same document so each
     * spread resolves. Any change to this selection must be matched in the readers that parse it.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query GetThingById(${'$'}id: NXRN!) {
          |  thing(id: ${'$'}id) {
          |    __typename
          |    ...ThingViewFragment
          |  }
          |}
          |fragment ThingViewFragment on Thing {
          |  __typename
          |  id
          |  nameAttribute {
          |    __typename
          |    ...AttributeFragment
          |  }
          |  workspace {
          |    __typename
          |    nodeId
          |  }
          |  image {
          |    __typename
          |    ...AttributeFragment
          |  }
          |  labels
          |  uniqueId {
          |    __typename
          |    ...AttributeFragment
          |  }
          |  metadata {
          |    __typename
          |    attributes {
          |      __typename
          |      ...AttributeFragment
          |    }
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
     * Operation name sent with the request; it matches the query name in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetThingById"
    }
  }
}
