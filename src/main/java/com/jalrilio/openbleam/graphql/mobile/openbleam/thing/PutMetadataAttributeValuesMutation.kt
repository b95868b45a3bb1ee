package com.jalrilio.openbleam.graphql.mobile.openbleam.thing

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.CustomType
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.I18NStringInput
import okio.ByteString
import java.net.URI
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

class PutMetadataAttributeValuesMutation(
        val id: URI,
        val key: String,
        val values: List<I18NStringInput>
) : Mutation<PutMetadataAttributeValuesMutation.Data, PutMetadataAttributeValuesMutation.Data, Operation.Variables> {
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

    override fun operationId(): String = OPERATION_ID

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun wrapData(data: Data?): Data? = data

    override fun variables(): Operation.Variables = variables

    override fun name(): OperationName = OPERATION_NAME

    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }
    @Transient
    private val variables: Operation.Variables = PutMetadataAttributeValuesVariables(this)

    /**
     * When withQueryDocument is false, the body can carry only the operation ID, not the document
     * text.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
    )

    /**
     * Value equality over the three inputs, so two mutations built with the same arguments compare
     * equal.
     */
    override fun equals(other: Any?): Boolean = this === other || other is PutMetadataAttributeValuesMutation && id == other.id && key == other.key && values == other.values

    /**
     * Combines the same three fields that equals compares, so equal mutations always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + key.hashCode()
        result = result * 31 + values.hashCode()
        return result
    }

    override fun toString(): String = "PutMetadataAttributeValuesMutation(id=$id, key=$key, values=$values)"

    class Item(
            val __typename: String,
            val id: URI
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        }

        override fun equals(other: Any?): Boolean = this === other || other is Item && __typename == other.__typename && id == other.id

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + id.hashCode()
            return result
        }

        override fun toString(): String = "Item(__typename=$__typename, id=$id)"

        companion object {
            operator fun invoke(reader: ResponseReader): Item {
                // Both fields are declared non-optional below, so a null here throws
                // NullPointerException rather than producing an Item.
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val id = reader.readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!

                return Item(__typename, id)
            }

            /**
             * Order matters: the reader and marshaller address these by index. Index 1 is built by
             * forCustomType, which is why it can be cast to CustomTypeField.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null)
            )

        }

    }

    class PutMetadataAttributeValues(
            val __typename: String,
            val item: Item
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeObject(RESPONSE_FIELDS[1], item.marshaller())
        }

        override fun equals(other: Any?): Boolean = this === other || other is PutMetadataAttributeValues && __typename == other.__typename && item == other.item

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + item.hashCode()
            return result
        }

        override fun toString(): String = "PutMetadataAttributeValues(__typename=$__typename, item=$item)"

        companion object {
            operator fun invoke(reader: ResponseReader): PutMetadataAttributeValues {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // The item field is declared non-optional, so a missing item throws here instead
                // of yielding a partial result.
                val item = reader.readObject<Item>(RESPONSE_FIELDS[1]) { reader ->
                    Item.invoke(reader)
                }!!

                return PutMetadataAttributeValues(__typename, item)
            }

            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forObject("item", "item", null, false, null)
            )

        }

    }

    /**
     * The field is declared optional (true below), so a null server result becomes Data(null)
     * instead of failing.
     */
    class Data(val putMetadataAttributeValues: PutMetadataAttributeValues?) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], putMetadataAttributeValues?.marshaller())
        }

        override fun equals(other: Any?): Boolean = this === other || other is Data && putMetadataAttributeValues == other.putMetadataAttributeValues

        /**
         * A null result hashes to 0, matching equals, where two null results are equal.
         */
        override fun hashCode(): Int = putMetadataAttributeValues?.hashCode() ?: 0

        override fun toString(): String = "Data(putMetadataAttributeValues=$putMetadataAttributeValues)"

        companion object {
            operator fun invoke(reader: ResponseReader): Data {
                val putMetadataAttributeValues = reader.readObject<PutMetadataAttributeValues>(RESPONSE_FIELDS[0]) { reader ->
                    PutMetadataAttributeValues.invoke(reader)
                }
                return Data(putMetadataAttributeValues)
            }

            /**
             * Each argument names a variable. These names must match the $id, $key and $values in
             * QUERY_DOCUMENT and the keys in valueMap().
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forObject("putMetadataAttributeValues", "putMetadataAttributeValues", mapOf<String, Any>(
                  "input" to mapOf<String, Any>(
                    "id" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "id"
                    ),
                    "key" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "key"
                    ),
                    "values" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "values"
                    )
                  )
                ), true, null)
            )

        }

    }

    companion object {
        /**
         * Returned by operationId() and used to identify the document when the query text is left
         * out of the request. Keep it paired with QUERY_DOCUMENT.
         */
        private const val OPERATION_ID: String = "5697114f712a22ef49b815ba3d9db157d35fa35f392e34b55a96689a87e4c802"

        /**
         * ${'$'} inserts a literal dollar sign, so Kotlin does not treat $id as a string template.
         * The minifier strips the newlines and indentation before the document is sent.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "mutation PutMetadataAttributeValues(${'$'}id: NXRN!, ${'$'}key: String!, ${'$'}values: [I18NStringInput!]!) {\n" +
              "  putMetadataAttributeValues(input: {id: ${'$'}id, key: ${'$'}key, values: ${'$'}values}) {\n" +
              "    __typename\n" +
              "    item {\n" +
              "      __typename\n" +
              "      id\n" +
              "    }\n" +
              "  }\n" +
              "}"
        )

        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "PutMetadataAttributeValues"
        }

    }

}
