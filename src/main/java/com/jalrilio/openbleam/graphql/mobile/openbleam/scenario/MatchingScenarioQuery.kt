/*
 * Describes the MatchingScenario GraphQL query, which asks for the scenario matching an
 * application id and a ubcode, optionally narrowed by date, user, system information, location and
 * metadata. The constructor values become variables through valueMap and the marshaller: required
 * ones are always sent, optional ones only when defined. On the way back, parse hands the body to
 * SimpleOperationResponseParser, responseFieldMapper calls Data.invoke, and each class's invoke
 * builds its children through readObject or readList. Every nested class pairs a reader and a
 * marshaller over one private RESPONSE_FIELDS array.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.scenario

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
import com.google.gson.JsonElement
import com.jalrilio.openbleam.graphql.mobile.openbleam.scenario.type.CustomType
import com.jalrilio.openbleam.graphql.mobile.openbleam.scenario.type.GeoLocationData
import com.jalrilio.openbleam.graphql.mobile.openbleam.scenario.type.SystemInfoData
import java.net.URI
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * applicationId and ubcode are required, and the other five default to Input.absent().
 * MatchingScenarioQuery(appId, "ABC") therefore sends just those two variables, while passing
 * Input.fromNullable(null) for userId sends userId as an explicit null.
 */
data class MatchingScenarioQuery(
  val applicationId: URI,
  val ubcode: String,
  val date: Input<String> = Input.absent(),
  val userId: Input<URI> = Input.absent(),
  val systemInfo: Input<SystemInfoData> = Input.absent(),
  val location: Input<GeoLocationData> = Input.absent(),
  val metadata: Input<JsonElement> = Input.absent()
) : Query<MatchingScenarioQuery.Data, MatchingScenarioQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Unlike the marshaller, this map holds the raw values: systemInfo and location stay input
    // objects, metadata stays a JsonElement, and absent inputs get no key at all.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["applicationId"] = this@MatchingScenarioQuery.applicationId
      this["ubcode"] = this@MatchingScenarioQuery.ubcode
      if (this@MatchingScenarioQuery.date.defined) {
        this["date"] = this@MatchingScenarioQuery.date.value
      }
      if (this@MatchingScenarioQuery.userId.defined) {
        this["userId"] = this@MatchingScenarioQuery.userId.value
      }
      if (this@MatchingScenarioQuery.systemInfo.defined) {
        this["systemInfo"] = this@MatchingScenarioQuery.systemInfo.value
      }
      if (this@MatchingScenarioQuery.location.defined) {
        this["location"] = this@MatchingScenarioQuery.location.value
      }
      if (this@MatchingScenarioQuery.metadata.defined) {
        this["metadata"] = this@MatchingScenarioQuery.metadata.value
      }
    }

    // Encodes the variables for the request body. Ids go through the NXRN scalar, date goes
    // through DateTime even though it is held as a String, the two input objects go through their
    // own marshallers, and metadata goes through the JSON scalar. A defined null for systemInfo or
    // location writes a null object, because value?.marshaller() yields null.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("applicationId", CustomType.NXRN, this@MatchingScenarioQuery.applicationId)
      writer.writeString("ubcode", this@MatchingScenarioQuery.ubcode)
      if (this@MatchingScenarioQuery.date.defined) {
        writer.writeCustom("date", CustomType.DATETIME, this@MatchingScenarioQuery.date.value)
      }
      if (this@MatchingScenarioQuery.userId.defined) {
        writer.writeCustom("userId", CustomType.NXRN, this@MatchingScenarioQuery.userId.value)
      }
      if (this@MatchingScenarioQuery.systemInfo.defined) {
        writer.writeObject("systemInfo", this@MatchingScenarioQuery.systemInfo.value?.marshaller())
      }
      if (this@MatchingScenarioQuery.location.defined) {
        writer.writeObject("location", this@MatchingScenarioQuery.location.value?.marshaller())
      }
      if (this@MatchingScenarioQuery.metadata.defined) {
        writer.writeCustom("metadata", CustomType.JSON, this@MatchingScenarioQuery.metadata.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is both the parsed type and the wrapped result type here, so the parsed data is passed
   * through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Start of response reading: the parser calls this mapper for the data object, and Data.invoke
   * reads the whole tree from there.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * The other parse overloads end here: ByteString input is wrapped in a Buffer, and missing
   * adapters become ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * Both overloads pass false for autoPersistQueries and true for withQueryDocument, so the full
   * query text is always sent.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Lets the caller choose whether to ask for automatic persisted queries and whether to include
   * the query text in the body.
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
   * Root of the answer: scenario is required, while coverSources, bleam and thing may each be null
   * on their own; coverSources is kept as raw JSON through the JSON scalar.
   */
  data class MatchingScenario(
    val __typename: String,
    val scenario: Scenario,
    val coverSources: JsonElement?,
    val bleam: Bleam?,
    val thing: Thing?
  ) {
    // Writes the fields back in RESPONSE_FIELDS order; the nullable children go through ?. and
    // write null when absent, while the required scenario is written directly.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@MatchingScenario.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@MatchingScenario.scenario.marshaller())
      // coverSources goes through the JSON custom scalar, so a null JsonElement is written as
      // null.
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@MatchingScenario.coverSources)
      writer.writeObject(RESPONSE_FIELDS[3], this@MatchingScenario.bleam?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[4], this@MatchingScenario.thing?.marshaller())
    }

    companion object {
      /**
       * The fourth argument of each descriptor is the optional flag: false for __typename and
       * scenario, true for the rest, which matches which reads below end in !!.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("scenario", "scenario", null, false, null),
          ResponseField.forCustomType("coverSources", "coverSources", null, true, CustomType.JSON, null),
          ResponseField.forObject("bleam", "bleam", null, true, null),
          ResponseField.forObject("thing", "thing", null, true, null)
          )

      /**
       * A response without scenario fails at the !! after readObject, so a MatchingScenario is
       * never built without its Scenario.
       */
      operator fun invoke(reader: ResponseReader): MatchingScenario = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val scenario = readObject<Scenario>(RESPONSE_FIELDS[1]) { reader ->
          Scenario(reader)
        }!!
        // coverSources is read without !!, so a missing or null value stays null.
        val coverSources = readCustomType<JsonElement>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
        val bleam = readObject<Bleam>(RESPONSE_FIELDS[3]) { reader ->
          Bleam(reader)
        }
        val thing = readObject<Thing>(RESPONSE_FIELDS[4]) { reader ->
          Thing(reader)
        }
        MatchingScenario(
          __typename = __typename,
          scenario = scenario,
          coverSources = coverSources,
          bleam = bleam,
          thing = thing
        )
      }
    }
  }

  /**
   * Scenario wrapper whose only content is the required parameters object.
   */
  data class Scenario(
    val __typename: String,
    val parameters: Parameters
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Scenario.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@Scenario.parameters.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("parameters", "parameters", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Scenario = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val parameters = readObject<Parameters>(RESPONSE_FIELDS[1]) { reader ->
          Parameters(reader)
        }!!
        Scenario(
          __typename = __typename,
          parameters = parameters
        )
      }
    }
  }

  /**
   * Scenario parameters: every field is required, including bindings, which stays an unparsed
   * JsonElement from the JSON scalar.
   */
  data class Parameters(
    val __typename: String,
    val coverDesign: CoverDesign,
    val coverTemplate: CoverTemplate,
    val bindings: JsonElement
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Parameters.__typename)
      // Both nested objects are non-null, so their marshallers are called directly with no null
      // check.
      writer.writeObject(RESPONSE_FIELDS[1], this@Parameters.coverDesign.marshaller())
      writer.writeObject(RESPONSE_FIELDS[2], this@Parameters.coverTemplate.marshaller())
      writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, this@Parameters.bindings)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("coverDesign", "coverDesign", null, false, null),
          ResponseField.forObject("coverTemplate", "coverTemplate", null, false, null),
          ResponseField.forCustomType("bindings", "bindings", null, false, CustomType.JSON, null)
          )

      /**
       * Reads coverDesign, coverTemplate and bindings in turn, each followed by !!, so any missing
       * piece aborts the whole parse with a NullPointerException.
       */
      operator fun invoke(reader: ResponseReader): Parameters = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val coverDesign = readObject<CoverDesign>(RESPONSE_FIELDS[1]) { reader ->
          CoverDesign(reader)
        }!!
        val coverTemplate = readObject<CoverTemplate>(RESPONSE_FIELDS[2]) { reader ->
          CoverTemplate(reader)
        }!!
        // bindings must be present; the JSON scalar adapter yields the JsonElement, and a missing
        // value throws at !!.
        val bindings = readCustomType<JsonElement>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)!!
        Parameters(
          __typename = __typename,
          coverDesign = coverDesign,
          coverTemplate = coverTemplate,
          bindings = bindings
        )
      }
    }
  }

  /**
   * Points to the cover design file through a required node.
   */
  data class CoverDesign(
    val __typename: String,
    val node: Node
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@CoverDesign.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@CoverDesign.node.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("node", "node", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): CoverDesign = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val node = readObject<Node>(RESPONSE_FIELDS[1]) { reader ->
          Node(reader)
        }!!
        CoverDesign(
          __typename = __typename,
          node = node
        )
      }
    }
  }

  /**
   * A stored file with required md5 text and a link. It is used under coverDesign, while Node1,
   * with the same fields, is used under coverTemplate.
   */
  data class Node(
    val __typename: String,
    val md5: String,
    val link: Link
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Node.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Node.md5)
      writer.writeObject(RESPONSE_FIELDS[2], this@Node.link.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("md5", "md5", null, false, null),
          ResponseField.forObject("link", "link", null, false, null)
          )

      /**
       * Reads __typename, md5 and link in RESPONSE_FIELDS order; any missing one throws at its !!.
       */
      operator fun invoke(reader: ResponseReader): Node = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val md5 = readString(RESPONSE_FIELDS[1])!!
        val link = readObject<Link>(RESPONSE_FIELDS[2]) { reader ->
          Link(reader)
        }!!
        Node(
          __typename = __typename,
          md5 = md5,
          link = link
        )
      }
    }
  }

  /**
   * Holds the required href of the cover design node.
   */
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
        val href = readString(RESPONSE_FIELDS[1])!!
        Link(
          __typename = __typename,
          href = href
        )
      }
    }
  }

  /**
   * Same layout as CoverDesign, but for the cover template, reading Node1 in place of Node.
   */
  data class CoverTemplate(
    val __typename: String,
    val node: Node1
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@CoverTemplate.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@CoverTemplate.node.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("node", "node", null, false, null)
          )

      /**
       * Same rule as CoverDesign: a missing node fails at !!.
       */
      operator fun invoke(reader: ResponseReader): CoverTemplate = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val node = readObject<Node1>(RESPONSE_FIELDS[1]) { reader ->
          Node1(reader)
        }!!
        CoverTemplate(
          __typename = __typename,
          node = node
        )
      }
    }
  }

  /**
   * Cover template node with required md5 and link, read through Link1.
   */
  data class Node1(
    val __typename: String,
    val md5: String,
    val link: Link1
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Node1.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Node1.md5)
      writer.writeObject(RESPONSE_FIELDS[2], this@Node1.link.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("md5", "md5", null, false, null),
          ResponseField.forObject("link", "link", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Node1 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val md5 = readString(RESPONSE_FIELDS[1])!!
        val link = readObject<Link1>(RESPONSE_FIELDS[2]) { reader ->
          Link1(reader)
        }!!
        Node1(
          __typename = __typename,
          md5 = md5,
          link = link
        )
      }
    }
  }

  /**
   * Required href of the cover template node.
   */
  data class Link1(
    val __typename: String,
    val href: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Link1.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Link1.href)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("href", "href", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Link1 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val href = readString(RESPONSE_FIELDS[1])!!
        Link1(
          __typename = __typename,
          href = href
        )
      }
    }
  }

  /**
   * Optional bleam details: externalId and image may both be null, and invoke reads them without
   * !!.
   */
  data class Bleam(
    val __typename: String,
    val externalId: String?,
    val image: Image?
  ) {
    /**
     * Nullable fields are written as null when absent; image goes through ?., so no marshaller
     * runs for a missing image.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Bleam.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Bleam.externalId)
      writer.writeObject(RESPONSE_FIELDS[2], this@Bleam.image?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("externalId", "externalId", null, true, null),
          ResponseField.forObject("image", "image", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): Bleam = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val externalId = readString(RESPONSE_FIELDS[1])
        // image is read without !!, so a bleam without an image keeps image null.
        val image = readObject<Image>(RESPONSE_FIELDS[2]) { reader ->
          Image(reader)
        }
        Bleam(
          __typename = __typename,
          externalId = externalId,
          image = image
        )
      }
    }
  }

  /**
   * Bleam image link; href is required once the image object is present.
   */
  data class Image(
    val __typename: String,
    val href: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Image.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Image.href)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("href", "href", null, false, null)
          )

      /**
       * href has no null fallback, so an image object without href fails to parse.
       */
      operator fun invoke(reader: ResponseReader): Image = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val href = readString(RESPONSE_FIELDS[1])!!
        Image(
          __typename = __typename,
          href = href
        )
      }
    }
  }

  /**
   * The thing tied to the scenario: id and name are required, while workspaceId, image and
   * attributes may be null. id and workspaceId become java.net.URI through the NXRN scalar, while
   * image is plain text.
   */
  data class Thing(
    val __typename: String,
    val id: URI,
    val name: String,
    val workspaceId: URI?,
    val image: String?,
    val attributes: List<Attribute>?
  ) {
    /**
     * Indices 1 and 3 are cast to CustomTypeField, so id and workspaceId are written through the
     * NXRN scalar; a null attributes list is written as null.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Thing.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Thing.id)
      writer.writeString(RESPONSE_FIELDS[2], this@Thing.name)
      writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, this@Thing.workspaceId)
      writer.writeString(RESPONSE_FIELDS[4], this@Thing.image)
      writer.writeList(RESPONSE_FIELDS[5], this@Thing.attributes) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      /**
       * invoke and marshaller both rely on these indices: 1 and 3 are the NXRN custom fields, and
       * 5 is the attributes list.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null),
          ResponseField.forString("name", "name", null, false, null),
          ResponseField.forCustomType("workspaceId", "workspaceId", null, true, CustomType.NXRN, null),
          ResponseField.forString("image", "image", null, true, null),
          ResponseField.forList("attributes", "attributes", null, true, null)
          )

      /**
       * A missing id or name fails at !!. A null attributes list stays null, but a null entry
       * inside it fails at map { it!! }.
       */
      operator fun invoke(reader: ResponseReader): Thing = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[2])!!
        val workspaceId = readCustomType<URI>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)
        val image = readString(RESPONSE_FIELDS[4])
        val attributes = readList<Attribute>(RESPONSE_FIELDS[5]) { reader ->
          reader.readObject<Attribute> { reader ->
            Attribute(reader)
          }
        }?.map { it!! }
        Thing(
          __typename = __typename,
          id = id,
          name = name,
          workspaceId = workspaceId,
          image = image,
          attributes = attributes
        )
      }
    }
  }

  /**
   * A key with its list of values; both are required, and the values list may hold no null entry.
   */
  data class Attribute(
    val __typename: String,
    val key: String,
    val values: List<Value>
  ) {
    /**
     * Writes each value object through its own marshaller; values is non-null, so the list is
     * always written.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Attribute.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Attribute.key)
      writer.writeList(RESPONSE_FIELDS[2], this@Attribute.values) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("key", "key", null, false, null),
          ResponseField.forList("values", "values", null, false, null)
          )

      /**
       * readList followed by !! rejects a missing values list, and map { it!! } rejects null
       * items, so an attribute read from a response always carries a list, possibly an empty one.
       */
      operator fun invoke(reader: ResponseReader): Attribute = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val key = readString(RESPONSE_FIELDS[1])!!
        val values = readList<Value>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Value> { reader ->
            Value(reader)
          }
        }!!.map { it!! }
        Attribute(
          __typename = __typename,
          key = key,
          values = values
        )
      }
    }
  }

  /**
   * One attribute value as required text.
   */
  data class Value(
    val __typename: String,
    val value: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Value.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Value.value)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("value", "value", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Value = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val value = readString(RESPONSE_FIELDS[1])!!
        Value(
          __typename = __typename,
          value = value
        )
      }
    }
  }

  /**
   * Top level of the response: matchingScenario is nullable, so a null matchingScenario from the
   * server gives Data(matchingScenario = null) rather than an error.
   */
  data class Data(
    val matchingScenario: MatchingScenario?
  ) : Operation.Data {
    /**
     * A null matchingScenario is written as a null object through the ?. call.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.matchingScenario?.marshaller())
    }

    companion object {
      /**
       * The arguments map ties each argument of matchingScenario to the variable of the same name,
       * with the same seven entries as the query text.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("matchingScenario", "matchingScenario", mapOf<String, Any>(
            "applicationId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "applicationId"),
            "ubcode" to mapOf<String, Any>("kind" to "Variable", "variableName" to "ubcode"),
            "date" to mapOf<String, Any>("kind" to "Variable", "variableName" to "date"),
            "userId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "userId"),
            "systemInfo" to mapOf<String, Any>("kind" to "Variable", "variableName" to "systemInfo"),
            "location" to mapOf<String, Any>("kind" to "Variable", "variableName" to "location"),
            "metadata" to mapOf<String, Any>("kind" to "Variable", "variableName" to "metadata")), true, null)
          )

      /**
       * readObject gives null for a null matchingScenario, so MatchingScenario.invoke runs only
       * when the object is present.
       */
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val matchingScenario = readObject<MatchingScenario>(RESPONSE_FIELDS[0]) { reader ->
          MatchingScenario(reader)
        }
        Data(
          matchingScenario = matchingScenario
        )
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() for this query document.
     */
    const val OPERATION_ID: String =
        "f5c4e53e3e3175785c1f990b21b5df583f88d94375887854543847cf6e8b2bd3"

    /**
     * Minified once when the companion loads and returned by queryDocument(). The selection set
     * must match the RESPONSE_FIELDS arrays, since each reader looks up only the fields those
     * arrays name.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query MatchingScenario(${'$'}applicationId: NXRN!, ${'$'}ubcode: String!, ${'$'}date: DateTime, ${'$'}userId: NXRN, ${'$'}systemInfo: SystemInfoData, ${'$'}location: GeoLocationData, ${'$'}metadata: JSON) {
          |  matchingScenario(applicationId: ${'$'}applicationId, ubcode: ${'$'}ubcode, date: ${'$'}date, userId: ${'$'}userId, systemInfo: ${'$'}systemInfo, location: ${'$'}location, metadata: ${'$'}metadata) {
          |    __typename
          |    scenario {
          |      __typename
          |      parameters {
          |        __typename
          |        coverDesign {
          |          __typename
          |          node {
          |            __typename
          |            md5
          |            link {
          |              __typename
          |              href
          |            }
          |          }
          |        }
          |        coverTemplate {
          |          __typename
          |          node {
          |            __typename
          |            md5
          |            link {
          |              __typename
          |              href
          |            }
          |          }
          |        }
          |        bindings
          |      }
          |    }
          |    coverSources
          |    bleam {
          |      __typename
          |      externalId
          |      image {
          |        __typename
          |        href
          |      }
          |    }
          |    thing {
          |      __typename
          |      id
          |      name
          |      workspaceId
          |      image
          |      attributes {
          |        __typename
          |        key
          |        values {
          |          __typename
          |          value
          |        }
          |      }
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Name returned by name(), the same as the operation name in the query text.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "MatchingScenario"
    }
  }
}
