/*
 * Defines a GraphQL query that looks up things by a ubcode string within a workspace URI, asks for
 * one page of one item, and maps the reply into nested immutable classes. The query object gives
 * Apollo the minified query text, the operation name, a fixed id and the variables. Apollo uses
 * these to compose the request body, and on reply it passes a ResponseReader to
 * responseFieldMapper. Parsing then runs top-down: Data reads things, Things reads each Item, and
 * Item reads its NameAttribute, optional Bleam, labels and Metadata with its Attribute list. Each
 * class's marshaller writes the same fields back in the same RESPONSE_FIELDS order, so reading and
 * writing mirror each other.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.CustomType
import okio.ByteString
import java.io.IOException
import java.net.URI
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

/**
 * The Query type parameters use Data for both the raw and the wrapped data, which is why wrapData
 * can hand its argument straight back.
 */
class GetOneThingByUbcodeQuery(
    val ubcode: String,
    val workspace: URI
) : Query<GetOneThingByUbcodeQuery.Data, GetOneThingByUbcodeQuery.Data, Operation.Variables> {
    /**
     * All four parse overloads lead into this one. A ByteString is first written into an okio
     * Buffer, and a missing adapter set falls back to ScalarTypeAdapters.DEFAULT;
     * SimpleOperationResponseParser then drives responseFieldMapper over the response.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
    /**
     * Going by the parameter names of the three-argument overload below, false and true mean no
     * automatic persisted query and the full query document included in the body.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

    /**
     * Reads ubcode and workspace from the enclosing query on each call, so it always reflects the
     * constructor values.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            // The keys must match the $ubcode and $workspace variable names in QUERY_DOCUMENT and
            // the variableName entries in Data's RESPONSE_FIELDS arguments.
            result["ubcode"] = ubcode
            result["workspace"] = workspace
            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            return object : InputFieldMarshaller {
                override fun marshal(writer: InputFieldWriter) {
                    writer.writeString("ubcode", ubcode)
                    // workspace is a URI rather than a string, so it goes through writeCustom with
                    // CustomType.NXRN, matching the NXRN! type declared for $workspace. The
                    // ScalarTypeAdapters in use are relied on to encode it.
                    writer.writeCustom("workspace", CustomType.NXRN, workspace)
                }
            }
        }
    }

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables = variables

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Entry point for parsing: Data(reader) builds the whole response tree from the reader Apollo
     * supplies.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data(reader)
    }

    @Throws(IOException::class)
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString {
        // The two shorter overloads above call the composer directly instead of delegating here,
        // so a change to how the body is composed must be made in all three.
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
                scalarTypeAdapters)
    }

    /**
     * Equality covers only the two variables, so two queries built with the same ubcode and
     * workspace are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is GetOneThingByUbcodeQuery) {
            return this.ubcode == other.ubcode &&
                    this.workspace == other.workspace
        }
        return false
    }

    override fun hashCode(): Int {
        // Computes h(ubcode)*31 + h(workspace) over the same fields that equals compares. For
        // example, hashes 2 and 5 give 2*31+5 = 67; Int overflow wraps silently.
        var result = ubcode.hashCode()
        result *= 31
        result += workspace.hashCode()
        return result
    }

    /**
     * Constant operation identifier handed to Apollo. It isn't derived from QUERY_DOCUMENT at
     * runtime, so editing the query text leaves it unchanged.
     */
    override fun operationId(): String = "685ff24c5cb6ab43105fd4b9d69e90ce6544f05b4f143a44da4d1f9fdfc782a2"

    override fun toString(): String = "GetOneThingByUbcodeQuery(ubcode=$ubcode, workspace=$workspace)"

    /**
     * The raw and wrapped data are the same Data type, so the value passes through unchanged, null
     * included.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * One matched thing. Only bleam is nullable; the other fields are required, and parsing throws
     * when one of them is null.
     */
    class Item (
        val __typename: String,
        val id: URI,
        val nameAttribute: NameAttribute,
        val bleam: Bleam?,
        val labels: List<String>,
        val metadata: Metadata
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return object: ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    // The cast is needed because RESPONSE_FIELDS is typed as ResponseField. Index
                    // 1 was built with forCustomType, so the cast holds only while the array order
                    // is kept.
                    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
                    writer.writeObject(RESPONSE_FIELDS[2], nameAttribute.marshaller())
                    // bleam is optional, so the safe call passes null in place of a marshaller
                    // when it is absent.
                    writer.writeObject(RESPONSE_FIELDS[3], bleam?.marshaller())
                    // The block gets the whole list and writes each element itself
                    writer.writeList(RESPONSE_FIELDS[4], labels) { values, listItemWriter ->
                        values?.forEach { value ->
                            listItemWriter.writeCustom(CustomType.LABEL, value)
                        }
                    }
                    writer.writeObject(RESPONSE_FIELDS[5], metadata.marshaller())
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other is Item) {
                return this.__typename == other.__typename &&
                        this.id == other.id &&
                        this.nameAttribute == other.nameAttribute &&
                        this.bleam == other.bleam &&
                        this.labels == other.labels &&
                        this.metadata == other.metadata
            }
            return false
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result *= 31
            result += id.hashCode()
            result *= 31
            result += nameAttribute.hashCode()
            result *= 31
            // bleam may be null, and Kotlin's hashCode on a null receiver yields 0, so an absent
            // bleam adds nothing before the next multiplication by 31.
            result += bleam.hashCode()
            result *= 31
            result += labels.hashCode()
            result *= 31
            result += metadata.hashCode()
            return result
        }

        override fun toString(): String = "Item(__typename=$__typename, id=$id, nameAttribute=$nameAttribute, bleam=$bleam, labels=$labels, metadata=$metadata)"

        companion object {
            /**
             * The index order here is the contract shared by marshaller and invoke. The fourth
             * factory argument marks a field optional, and only bleam sets it to true.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null),
                ResponseField.forObject("nameAttribute", "nameAttribute", null, false, null),
                ResponseField.forObject("bleam", "bleam", null, true, null),
                ResponseField.forList("labels", "labels", null, false, null),
                ResponseField.forObject("metadata", "metadata", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Item {
                // The !! turns a missing or null required field into a NullPointerException, which
                // aborts the whole parse.
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val id = reader.readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
                val nameAttribute = reader.readObject<NameAttribute>(RESPONSE_FIELDS[2]) { objectReader ->
                    NameAttribute(objectReader)
                }!!
                // There is no !! here because bleam is the one optional object, matching
                // optional=true in RESPONSE_FIELDS[3].
                val bleam = reader.readObject<Bleam>(RESPONSE_FIELDS[3]) { objectReader ->
                    Bleam(objectReader)
                }
                // Each label is read as a CustomType.LABEL value into a String. The list itself
                // must be present, and map { it!! } rejects any null element while turning
                // List<String?> into List<String>.
                val labels = reader.readList<String>(RESPONSE_FIELDS[4]) { listItemReader ->
                    listItemReader.readCustomType<String>(CustomType.LABEL)
                }!!.map { it!! }
                val metadata = reader.readObject<Metadata>(RESPONSE_FIELDS[5]) { objectReader ->
                    Metadata(objectReader)
                }!!
                return Item(__typename, id, nameAttribute, bleam, labels, metadata)
            }
        }
    }

    /**
     * A linked record of an item. Its ubcode is read as a String through CustomType.UBCODE and may
     * be null.
     */
    class Bleam (
        val __typename: String,
        val ubcode: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return object: ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, ubcode)
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other is Bleam) {
                return this.__typename == other.__typename &&
                        this.ubcode == other.ubcode
            }
            return false
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result *= 31
            // A null ubcode yields 0 here, so Bleam("B", null) hashes to "B".hashCode()*31.
            result += ubcode.hashCode()
            return result
        }

        override fun toString(): String = "Bleam(__typename=$__typename, ubcode=$ubcode)"

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("ubcode", "ubcode", null, true, CustomType.UBCODE, null)
            )

            operator fun invoke(reader: ResponseReader): Bleam {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val ubcode = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
                return Bleam(__typename, ubcode)
            }
        }
    }

    /**
     * Page wrapper for the things field. items holds whatever the server sent for the query's page
     * of count 1.
     */
    class Things (
        val __typename: String,
        val items: List<Item>
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return object: ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    // Each Item writes itself through its own marshaller, so list elements keep
                    // Item's field order.
                    writer.writeList(RESPONSE_FIELDS[1], items) { values, listItemWriter ->
                        values?.forEach { value ->
                            listItemWriter.writeObject(value.marshaller())
                        }
                    }
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other is Things) {
                return this.__typename == other.__typename &&
                        this.items == other.items
            }
            return false
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result *= 31
            result += items.hashCode()
            return result
        }

        override fun toString(): String = "Things(__typename=$__typename, items=$items)"

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forList("items", "items", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Things {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // An empty list is accepted and yields no items, but a null element inside the
                // list throws at the map { it!! } step.
                val items = reader.readList<Item>(RESPONSE_FIELDS[1]) { listItemReader ->
                    listItemReader.readObject<Item> { objectReader ->
                        Item(objectReader)
                    }
                }!!.map { it!! }
                return Things(__typename, items)
            }
        }
    }

    /**
     * Holds an item's key/value attributes. The list is required, but it may be empty.
     */
    class Metadata (
        val __typename: String,
        val attributes: List<Attribute>
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return object: ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    writer.writeList(RESPONSE_FIELDS[1], attributes) { values, listItemWriter ->
                        values?.forEach { value ->
                            listItemWriter.writeObject(value.marshaller())
                        }
                    }
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other is Metadata) {
                return this.__typename == other.__typename &&
                        this.attributes == other.attributes
            }
            return false
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result *= 31
            result += attributes.hashCode()
            return result
        }

        override fun toString(): String = "Metadata(__typename=$__typename, attributes=$attributes)"

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forList("attributes", "attributes", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Metadata {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val attributes = reader.readList<Attribute>(RESPONSE_FIELDS[1]) { listItemReader ->
                    listItemReader.readObject<Attribute> { objectReader ->
                        Attribute(objectReader)
                    }
                }!!.map { it!! }
                return Metadata(__typename, attributes)
            }
        }
    }

    /**
     * A single metadata entry. key is required, while value is nullable and is read and written as
     * a plain string rather than a custom type.
     */
    class Attribute (
        val __typename: String,
        val key: String,
        val value: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return object: ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    writer.writeString(RESPONSE_FIELDS[1], key)
                    writer.writeString(RESPONSE_FIELDS[2], value)
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other is Attribute) {
                return this.__typename == other.__typename &&
                        this.key == other.key &&
                        this.value == other.value
            }
            return false
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result *= 31
            result += key.hashCode()
            result *= 31
            // A null value contributes 0, so Attribute(t, k, null) hashes to (h(t)*31 + h(k))*31.
            result += value.hashCode()
            return result
        }

        override fun toString(): String = "Attribute(__typename=$__typename, key=$key, value=$value)"

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("key", "key", null, false, null),
                ResponseField.forString("value", "value", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): Attribute {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val key = reader.readString(RESPONSE_FIELDS[1])!!
                val value = reader.readString(RESPONSE_FIELDS[2])
                return Attribute(__typename, key, value)
            }
        }
    }

    /**
     * Root of the response. things is required, so a response without it fails in invoke.
     */
    class Data(
        val things: Things
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return object: ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeObject(RESPONSE_FIELDS[0], things.marshaller())
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other is Data) {
                return this.things == other.things
            }
            return false
        }

        override fun hashCode(): Int {
            return things.hashCode()
        }

        override fun toString(): String = "Data(things=$things)"

        companion object {
            /**
             * The arguments map mirrors the things(query: ...) call in QUERY_DOCUMENT. The
             * Variable entries refer by name to the ubcode and workspace variables, and page start
             * 0, count 1 asks for a single item, so keep this map in step with the query text
             * whenever either changes.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject("things", "things", mapOf("query" to mapOf("filter" to mapOf("AND" to listOf(mapOf("ubcode" to mapOf("kind" to "Variable", "variableName" to "ubcode")), mapOf("workspace" to mapOf("kind" to "Variable", "variableName" to "workspace")))), "page" to mapOf("start" to "0", "count" to "1"))), false, null)
            )

            operator fun invoke(reader: ResponseReader): Data {
                val things = reader.readObject<Things>(RESPONSE_FIELDS[0]) { objectReader ->
                    Things(objectReader)
                }!!
                return Data(things)
            }
        }
    }

    /**
     * The item's name entry. value may be null, while __typename is required.
     */
    class NameAttribute (
        val __typename: String,
        val value: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return object: ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    writer.writeString(RESPONSE_FIELDS[1], value)
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other is NameAttribute) {
                return this.__typename == other.__typename &&
                        this.value == other.value
            }
            return false
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result *= 31
            // When value is null it adds 0, so the result is just h(__typename)*31.
            result += value.hashCode()
            return result
        }

        override fun toString(): String = "NameAttribute(__typename=$__typename, value=$value)"

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("value", "value", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): NameAttribute {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val value = reader.readString(RESPONSE_FIELDS[1])
                return NameAttribute(__typename, value)
            }
        }
    }

    companion object {
        /**
         * Minified once, when the companion object is initialized. ${'$'} puts a literal $ into
         * the Kotlin string so the GraphQL variable references survive, and trimMargin strips the
         * | prefixes before minifying.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                """
        |query GetOneThingByUbcodeQuery(${'$'}ubcode: String!, ${'$'}workspace: NXRN!) {
        |  things(query: {filter: {AND: [{ ubcode: ${'$'}ubcode }, { workspace: ${'$'}workspace }]}, page: {start: 0, count: 1}}) {
        |    __typename
        |    items {
        |      __typename
        |      id
        |      nameAttribute {
        |        __typename
        |        value
        |      }
        |      bleam {
        |        __typename
        |        ubcode
        |      }
        |      labels
        |      metadata {
        |        __typename
        |        attributes {
        |          __typename
        |          key
        |          value
        |        }
        |      }
        |    }
        |  }
        |}
        """.trimMargin()
        )

        /**
         * Uses the same name as the query declared in QUERY_DOCUMENT.
         */
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "GetOneThingByUbcodeQuery"
        }
    }
}
