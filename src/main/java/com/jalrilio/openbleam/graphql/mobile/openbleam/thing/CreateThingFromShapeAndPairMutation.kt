/*
 * Wraps a GraphQL mutation that creates a thing from a shape in a workspace, with an optional
 * ubcode, and turns the reply into typed objects. The constructor values feed the variables
 * object, which the request composer serialises next to QUERY_DOCUMENT; both URIs go through the
 * NXRN custom scalar. A reply is parsed from the top down: Data reads createThing, CreateThing
 * reads its nullable thing, and Thing passes the same reader to Fragments, which builds a
 * ThingViewFragment. The marshaller methods walk the same tree to write a Data back out through a
 * writer.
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
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.fragment.AttributeFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.fragment.ThingViewFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.CustomType
import java.net.URI
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class CreateThingFromShapeAndPairMutation(
  val shapeId: URI,
  val workspace: URI,
  val ubcode: Input<String> = Input.absent()
) : Mutation<CreateThingFromShapeAndPairMutation.Data, CreateThingFromShapeAndPairMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Builds a new map on every call. shapeId and workspace are always present. ubcode is added
    // only when its Input is defined, so Input.absent() leaves the key out and a defined Input
    // holding null adds the key with a null value.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["shapeId"] = this@CreateThingFromShapeAndPairMutation.shapeId
      this["workspace"] = this@CreateThingFromShapeAndPairMutation.workspace
      if (this@CreateThingFromShapeAndPairMutation.ubcode.defined) {
        this["ubcode"] = this@CreateThingFromShapeAndPairMutation.ubcode.value
      }
    }

    // Writes the same variables into the request body. Both URIs are converted by the adapter that
    // the supplied ScalarTypeAdapters holds for NXRN, and ubcode follows the same defined-only
    // rule as valueMap.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("shapeId", CustomType.NXRN, this@CreateThingFromShapeAndPairMutation.shapeId)
      writer.writeCustom("workspace", CustomType.NXRN, this@CreateThingFromShapeAndPairMutation.workspace)
      if (this@CreateThingFromShapeAndPairMutation.ubcode.defined) {
        writer.writeString("ubcode", this@CreateThingFromShapeAndPairMutation.ubcode.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the raw and the wrapped result type, so wrapping returns the value unchanged,
   * null included.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The response parser calls this mapper with a reader on the data object, and Data.invoke reads
   * the whole tree from there.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every other parse overload ends here. The overloads without adapters use
   * ScalarTypeAdapters.DEFAULT, and ByteString input is first written into an okio Buffer.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * The short forms fix autoPersistQueries to false and withQueryDocument to true, so the body
   * includes the full QUERY_DOCUMENT. Use the three-argument form to choose either flag.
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
   * The createThing payload. Its thing field is declared optional, so a reply with a null thing
   * parses to null instead of failing.
   */
  data class CreateThing(
    val __typename: String,
    val thing: Thing?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@CreateThing.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@CreateThing.thing?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("thing", "thing", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): CreateThing = reader.run {
        // __typename is declared non-optional, and !! turns a missing value into a
        // NullPointerException that aborts the parse.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val thing = readObject<Thing>(RESPONSE_FIELDS[1]) { reader ->
          Thing(reader)
        }
        CreateThing(
          __typename = __typename,
          thing = thing
        )
      }
    }
  }

  data class Thing(
    val __typename: String,
    val fragments: Fragments
  ) {
    /**
     * Writes __typename and then lets the fragment write its fields into this same writer. The
     * fragment's fields therefore sit flat inside the thing object, which is the layout invoke
     * reads.
     */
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
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader, not from a nested object, because the query
        // spreads ThingViewFragment directly into thing.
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
         * The fragment is read through a field keyed on __typename. The !! makes it mandatory, so
         * a null result fails the parse instead of producing a Thing without view data.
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
   * Root of the reply. createThing is optional, so a null field gives Data(null) rather than an
   * exception.
   */
  data class Data(
    val createThing: CreateThing?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.createThing?.marshaller())
    }

    companion object {
      /**
       * The argument map records that createThing's input object is built from the shapeId,
       * workspace and ubcode variables, so its values are resolved from the map that variables()
       * returns.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("createThing", "createThing", mapOf<String, Any>(
            "input" to mapOf<String, Any>(
              "shapeId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "shapeId"),
              "workspace" to mapOf<String, Any>("kind" to "Variable", "variableName" to "workspace"),
              "ubcode" to mapOf<String, Any>("kind" to "Variable", "variableName" to "ubcode"))), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val createThing = readObject<CreateThing>(RESPONSE_FIELDS[0]) { reader ->
          CreateThing(reader)
        }
        Data(
          createThing = createThing
        )
      }
    }
  }

  companion object {
    /**
     * Identifier that operationId() returns; the request composer uses it when automatic persisted
     * queries are enabled.
     */
    const val OPERATION_ID: String =
        "b1cf7b41acd835b1cef920023a660161ab92d26dcc556017ac0f1fda2136779b"

    /**
     * trimMargin strips the bar margins, and ${'$'} yields a literal dollar sign for the GraphQL
     * variables; minify then compacts the text. Both fragments are defined in the same document so
     * that every spread resolves within the request. The selections must stay in step with the
     * invoke readers and fragment classes that parse the reply.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |mutation CreateThingFromShapeAndPair(${'$'}shapeId: NXRN!, ${'$'}workspace: NXRN!, ${'$'}ubcode: String) {
          |  createThing(input: {shapeId: ${'$'}shapeId, workspace: ${'$'}workspace, ubcode: ${'$'}ubcode}) {
          |    __typename
          |    thing {
          |      __typename
          |      ...ThingViewFragment
          |    }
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
     * Operation name sent with the request; it matches the mutation declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "CreateThingFromShapeAndPair"
    }
  }
}
