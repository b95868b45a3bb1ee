/*
 * Defines a single GraphQL read operation that asks for a paged list of items, with an optional
 * total count, and turns the JSON reply into a tree of typed Kotlin objects. The query object
 * holds two optional inputs. Its Variables object writes out only the inputs that are defined, and
 * composeRequestBody sends them along with the minified QUERY_DOCUMENT. On the way back, parse
 * hands the body to the library's response parser, which calls responseFieldMapper; each nested
 * response class's companion invoke then reads its fields by position in its RESPONSE_FIELDS
 * array. Every response class also has a marshaller that writes the same fields back in the same
 * order, so RESPONSE_FIELDS, the readers, the marshallers and the selections in QUERY_DOCUMENT
 * have to stay in agreement.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.CustomType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormDataQuery
import okio.ByteString
import java.net.URI
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

/**
 * Both inputs default to Input.absent(), so a bare GetAllFormDatasQuery() sends no variables at
 * all; the document then falls back to withTotal = false and leaves the $query variable unset.
 */
class GetAllFormDatasQuery(val query: Input<FormDataQuery> = Input.absent(), val withTotal: Input<Boolean> =
        Input.absent()) : Query<GetAllFormDatasQuery.Data, GetAllFormDatasQuery.Data, Operation.Variables> {
    /**
     * Every parse overload ends up here: the library parser reads the JSON body and builds Data
     * through responseFieldMapper, returning it inside a Response.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    /**
     * Wraps the bytes in a fresh okio Buffer so that the BufferedSource overload above can read
     * them.
     */
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
    /**
     * Uses ScalarTypeAdapters.DEFAULT; callers that register adapters of their own must use the
     * two-argument overloads instead.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
    override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
    /**
     * The two positional flags are autoPersistQueries = false and withQueryDocument = true, so
     * this body carries the full document text rather than relying on operationId alone.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    /**
     * Builds the same body as the overload above, but with the default scalar adapters.
     */
    override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

    /**
     * Built once for each query instance and returned by variables(); it reads the query and
     * withTotal properties of the enclosing instance each time it is used, not a snapshot.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> {
            // Only defined inputs get a key. Input.absent() leaves the key out, while an input
            // that is defined with a null value adds the key mapped to null.
            val result = mutableMapOf<String, Any?>()
            if (query.defined) {
                result["query"] = query.value
            }
            if (withTotal.defined) {
                result["withTotal"] = withTotal.value
            }
            return result
        }

        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
            if (this@GetAllFormDatasQuery.query.defined) {
                // A query that is defined but null writes null for the variable, because the safe
                // call yields no marshaller; an absent one writes nothing.
                writer.writeObject("query", this@GetAllFormDatasQuery.query.value?.marshaller())
            }
            if (this@GetAllFormDatasQuery.withTotal.defined) {
                // The document reads withTotal only in the @include on page.total; leaving it out
                // lets the document default of false apply, so total is not requested.
                writer.writeBoolean("withTotal", this@GetAllFormDatasQuery.withTotal.value)
            }
        }
    }

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables = variables

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Root entry point for parsing: the library passes the reader for the top-level JSON object to
     * Data.invoke, which then works its way down into every nested type.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data(it)
    }

    /**
     * Returned unchanged, because the class is declared as Query<Data, Data, …> and callers
     * receive the same Data type that parsing builds.
     */
    override fun wrapData(data: Data?) = data

    /**
     * Lets the caller choose both flags; passing withQueryDocument = false leaves QUERY_DOCUMENT
     * out of the body and leaves operationId to identify the operation.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean,
            scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = autoPersistQueries,
            withQueryDocument = withQueryDocument,
            scalarTypeAdapters = scalarTypeAdapters
    )

    /**
     * Equality goes through the Input wrappers' own equals, field by field; hashCode below
     * combines the same two fields, so equal queries hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetAllFormDatasQuery) return false
        if (query != other.query) return false
        if (withTotal != other.withTotal) return false
        return true
    }

    override fun hashCode(): Int {
        // Example: if query hashes to 3 and withTotal to 5, the result is 3*31+5 = 98.
        var result = query.hashCode()
        result = result * 31 + withTotal.hashCode()
        return result
    }

    /**
     * A fixed identifier paired with QUERY_DOCUMENT for the persisted-query path; editing the
     * document without replacing this value would let the two name different operations.
     */
    override fun operationId(): String = "d99d0ae71c0f0e3701a94c79d626e84b2b5ee99079dfe569bea8e6a0d9bcfcb3"

    override fun toString(): String = "GetAllFormDatasQuery(query=$query, withTotal=$withTotal)"

    /**
     * Root of the response tree. formDatas is nullable because its ResponseField below is declared
     * optional, so a null formDatas in the reply yields an empty Data rather than a parse failure.
     */
    class Data(val formDatas: FormDatas?) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeObject(RESPONSE_FIELDS[0], formDatas?.marshaller())
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false
            if (formDatas != other.formDatas) return false
            return true
        }

        /**
         * A null formDatas hashes to 0, which agrees with equals treating two null values as
         * equal.
         */
        override fun hashCode(): Int = formDatas?.hashCode() ?: 0

        override fun toString(): String = "Data(formDatas=$formDatas)"

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("formDatas",
                    "formDatas", mapOf("query" to mapOf("kind" to "Variable", "variableName" to "query")), true, null))

            operator fun invoke(reader: ResponseReader): Data {
                // The lambda runs only for a non-null JSON object; otherwise readObject returns
                // null and Data gets a null formDatas.
                val formDatas = reader.readObject<FormDatas>(RESPONSE_FIELDS[0]) { reader ->
                    FormDatas(reader)
                }
                return Data(formDatas)
            }
        }
    }

    /**
     * One page of results: page carries the paging facts and items the records, and both are
     * required in the reply.
     */
    class FormDatas(
        val __typename: String,
        val page: Page,
        val items: List<Item>
    ) {
        override fun toString(): String = "FormDatas(__typename=$__typename, page=$page, items=$items)"

        /**
         * Writes __typename, page and items in RESPONSE_FIELDS order, passing each item through
         * its own marshaller.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeObject(RESPONSE_FIELDS[1], page.marshaller())
            writer.writeList(RESPONSE_FIELDS[2], items) { value, listItemWriter ->
                value?.forEach { item ->
                    listItemWriter.writeObject(item.marshaller())
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FormDatas) return false
            if (__typename != other.__typename) return false
            if (page != other.page) return false
            if (items != other.items) return false
            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + page.hashCode()
            result = result * 31 + items.hashCode()
            return result
        }

        companion object {
            /**
             * The order of entries matters: invoke and marshaller address them by position 0, 1
             * and 2.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forObject("page", "page", null, false, null),
                    ResponseField.forList("items", "items", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): FormDatas {
                // Each !! turns a required field that is missing or null into a
                // NullPointerException during parsing, rather than producing a half-built object.
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val page = reader.readObject<Page>(RESPONSE_FIELDS[1]) { reader ->
                    Page(reader)
                }!!
                // Nulls are rejected at two levels. A null list fails at the first !!, and a null
                // entry, as in [ {...}, null ], fails inside map, so items never holds a null.
                val items = reader.readList<Item>(RESPONSE_FIELDS[2]) { listItemReader ->
                    listItemReader.readObject<Item> { reader ->
                        Item(reader)
                    }
                }!!.map { it!! }
                return FormDatas(__typename, page, items)
            }
        }
    }

    /**
     * Paging facts for the page; total is nullable because the document asks for it only when
     * withTotal is true.
     */
    class Page(
        val __typename: String,
        val total: Long? /* Long */,
        val hasNext: Boolean
    ) {
        override fun toString(): String = "Page(__typename=$__typename, total=$total, hasNext=$hasNext)"

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // total is written through the custom-scalar path keyed by CustomType.LONG, not as a
            // plain number field, hence the cast to CustomTypeField.
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, total)
            writer.writeBoolean(RESPONSE_FIELDS[2], hasNext)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Page) return false
            if (__typename != other.__typename) return false
            if (total != other.total) return false
            if (hasNext != other.hasNext) return false
            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            // Example: with __typename hashing to 2, total null and hasNext true, the result is
            // 2*31+0 = 62, then 62*31+1 = 1923.
            result = result * 31 + (total?.hashCode() ?: 0)
            result = result * 31 + (if (hasNext) 1 else 0)
            return result
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forCustomType("total", "total", null, true, CustomType.LONG,
                            listOf(ResponseField.Condition.booleanCondition("withTotal", false))),
                    ResponseField.forBoolean("hasNext", "hasNext", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Page {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // There is no !! here, unlike the reads on either side, since a skipped or missing
                // total is an expected outcome.
                val total = reader.readCustomType<Long>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
                val hasNext = reader.readBoolean(RESPONSE_FIELDS[2])!!
                return Page(__typename, total, hasNext)
            }
        }
    }

    /**
     * One record in the page: its id, its creation time, its template, the user it points to, and
     * a list of named values.
     */
    data class Item(
        val __typename: String,
        val id: URI,
        val creationDate: String,
        val formTemplate: FormTemplate,
        val user: User,
        val `data`: List<Data1>
    ) {
        override fun toString(): String = "Item(__typename=$__typename, id=$id, creationDate=$creationDate, " +
                "formTemplate=$formTemplate, user=$user, data=$data)"

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // id and creationDate both go through the custom-scalar path, with CustomType.NXRN and
            // CustomType.DATETIME respectively, so their JSON form depends on the adapters in use.
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
            writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, creationDate)
            writer.writeObject(RESPONSE_FIELDS[3], formTemplate.marshaller())
            writer.writeObject(RESPONSE_FIELDS[4], user.marshaller())
            writer.writeList(RESPONSE_FIELDS[5], data) { value, listItemWriter ->
                value?.forEach { item ->
                    listItemWriter.writeObject(item.marshaller())
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Item) return false
            if (__typename != other.__typename) return false
            if (id != other.id) return false
            if (creationDate != other.creationDate) return false
            if (formTemplate != other.formTemplate) return false
            if (user != other.user) return false
            if (data != other.data) return false
            return true
        }

        /**
         * The multiply-by-31 chain over six fields wraps around on Int overflow, as Kotlin
         * arithmetic does; equal Items still hash alike because equals compares the same six
         * fields.
         */
        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + id.hashCode()
            result = result * 31 + creationDate.hashCode()
            result = result * 31 + formTemplate.hashCode()
            result = result * 31 + user.hashCode()
            result = result * 31 + data.hashCode()
            return result
        }

        companion object {
            /**
             * Positions 1 and 2 are custom scalars and are cast to CustomTypeField where they are
             * read and written; reordering the entries breaks those casts as well as every index
             * used below.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null),
                    ResponseField.forCustomType("creationDate", "creationDate", null, false,
                            CustomType.DATETIME, null),
                    ResponseField.forObject("formTemplate", "formTemplate", null, false, null),
                    ResponseField.forObject("user", "user", null, false, null),
                    ResponseField.forList("data", "data", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Item {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val id = reader.readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
                // creationDate is read as a String, not as a date object, so any parsing of the
                // timestamp is left to callers.
                val creationDate = reader.readCustomType<String>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
                val formTemplate = reader.readObject<FormTemplate>(RESPONSE_FIELDS[3]) { reader ->
                    FormTemplate(reader)
                }!!
                val user = reader.readObject<User>(RESPONSE_FIELDS[4]) { reader ->
                    User(reader)
                }!!
                // Follows the same two-level null rule as FormDatas.items: both the data list and
                // each of its entries are required.
                val `data` = reader.readList<Data1>(RESPONSE_FIELDS[5]) { listItemReader ->
                    listItemReader.readObject<Data1> { reader ->
                        Data1(reader)
                    }
                }!!.map { it!! }
                return Item(__typename, id, creationDate, formTemplate, user, data)
            }
        }
    }

    /**
     * Summary of a template: __typename, id and name, all required in the reply.
     */
    class FormTemplate(
        val __typename: String,
        val id: URI,
        val name: String
    ) {
        override fun toString(): String = "FormTemplate(__typename=$__typename, id=$id, name=$name)"

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // id is written through the custom-scalar path with CustomType.NXRN, matching how
            // invoke reads it.
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
            writer.writeString(RESPONSE_FIELDS[2], name)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FormTemplate) return false
            if (__typename != other.__typename) return false
            if (id != other.id) return false
            if (name != other.name) return false
            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + id.hashCode()
            result = result * 31 + name.hashCode()
            return result
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN,
                            null),
                    ResponseField.forString("name", "name", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): FormTemplate {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val id = reader.readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
                val name = reader.readString(RESPONSE_FIELDS[2])!!
                return FormTemplate(__typename, id, name)
            }
        }
    }

    /**
     * A wrapper around the node object; both fields are required, so a user whose node is null
     * fails the parse at the !! in invoke.
     */
    class User(
        val __typename: String,
        val node: Node
    ) {
        override fun toString(): String = "User(__typename=$__typename, node=$node)"

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeObject(RESPONSE_FIELDS[1], node.marshaller())
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is User) return false
            if (__typename != other.__typename) return false
            if (node != other.node) return false
            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + node.hashCode()
            return result
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forObject("node", "node", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): User {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val node = reader.readObject<Node>(RESPONSE_FIELDS[1]) { reader ->
                    Node(reader)
                }!!
                return User(__typename, node)
            }
        }
    }

    /**
     * firstName and lastName are optional, and either one may be null without failing the parse.
     */
    class Node(
        val __typename: String,
        val firstName: String?,
        val lastName: String?
    ) {
        override fun toString(): String =
                "Node(__typename=$__typename, firstName=$firstName, lastName=$lastName)"

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // writeString accepts a nullable value, so a missing name is written under its key as
            // an explicit null.
            writer.writeString(RESPONSE_FIELDS[1], firstName)
            writer.writeString(RESPONSE_FIELDS[2], lastName)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Node) return false
            if (__typename != other.__typename) return false
            if (firstName != other.firstName) return false
            if (lastName != other.lastName) return false
            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + (firstName?.hashCode() ?: 0)
            result = result * 31 + (lastName?.hashCode() ?: 0)
            return result
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("firstName", "firstName", null, true, null),
                    ResponseField.forString("lastName", "lastName", null, true, null)
            )

            /**
             * Only __typename carries !!; the two name reads pass null straight through into the
             * Node.
             */
            operator fun invoke(reader: ResponseReader): Node {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val firstName = reader.readString(RESPONSE_FIELDS[1])
                val lastName = reader.readString(RESPONSE_FIELDS[2])
                return Node(__typename, firstName, lastName)
            }
        }
    }

    /**
     * One named value on an item. Only __typename and name are required; the typed value fields
     * are each optional, so a reply may fill any of them or none.
     */
    class Data1(
        val __typename: String,
        val name: String,
        val stringValue: String?,
        val intValue: Int?,
        val floatValue: Double?,
        val boolValue: Boolean?,
        val stringArrayValue: List<String>?
    ) {
        override fun toString(): String = "Data1(__typename=$__typename, name=$name, stringValue=$stringValue, " +
                "intValue=$intValue, floatValue=$floatValue, boolValue=$boolValue, " +
                "stringArrayValue=$stringArrayValue)"

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeString(RESPONSE_FIELDS[1], name)
            writer.writeString(RESPONSE_FIELDS[2], stringValue)
            // writeInt, writeDouble and writeBoolean take nullable values, so an empty slot writes
            // null rather than dropping its key.
            writer.writeInt(RESPONSE_FIELDS[3], intValue)
            writer.writeDouble(RESPONSE_FIELDS[4], floatValue)
            writer.writeBoolean(RESPONSE_FIELDS[5], boolValue)
            // A null stringArrayValue is passed through as null, while a list that is present
            // writes each string in order.
            writer.writeList(RESPONSE_FIELDS[6], stringArrayValue) { value, listItemWriter ->
                value?.forEach { item ->
                    listItemWriter.writeString(item)
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data1) return false
            if (__typename != other.__typename) return false
            if (name != other.name) return false
            if (stringValue != other.stringValue) return false
            if (intValue != other.intValue) return false
            if (floatValue != other.floatValue) return false
            if (boolValue != other.boolValue) return false
            if (stringArrayValue != other.stringArrayValue) return false
            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = result * 31 + name.hashCode()
            result = result * 31 + (stringValue?.hashCode() ?: 0)
            result = result * 31 + (intValue?.hashCode() ?: 0)
            result = result * 31 + (floatValue?.hashCode() ?: 0)
            result = result * 31 + (boolValue?.hashCode() ?: 0)
            result = result * 31 + (stringArrayValue?.hashCode() ?: 0)
            return result
        }

        companion object {
            /**
             * floatValue is declared with forDouble, so its value lands in a Kotlin Double;
             * stringArrayValue is the only optional list among these fields.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("name", "name", null, false, null),
                    ResponseField.forString("stringValue", "stringValue", null, true, null),
                    ResponseField.forInt("intValue", "intValue", null, true, null),
                    ResponseField.forDouble("floatValue", "floatValue", null, true, null),
                    ResponseField.forBoolean("boolValue", "boolValue", null, true, null),
                    ResponseField.forList("stringArrayValue", "stringArrayValue", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): Data1 {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val name = reader.readString(RESPONSE_FIELDS[1])!!
                val stringValue = reader.readString(RESPONSE_FIELDS[2])
                val intValue = reader.readInt(RESPONSE_FIELDS[3])
                val floatValue = reader.readDouble(RESPONSE_FIELDS[4])
                val boolValue = reader.readBoolean(RESPONSE_FIELDS[5])
                // The list itself may be null, which the ?. keeps as null, but a null entry inside
                // a list that is present fails in map with a NullPointerException, for example
                // ["a", null].
                val stringArrayValue = reader.readList<String>(RESPONSE_FIELDS[6]) { listItemReader ->
                    listItemReader.readString()
                }?.map { it!! }
                return Data1(__typename, name, stringValue, intValue, floatValue, boolValue,
                        stringArrayValue)
            }
        }
    }

    companion object {
        /**
         * Each ${"$"} puts a literal dollar sign into the raw string, where a bare $ would start a
         * Kotlin template; the minifier then collapses the whitespace into a compact form for the
         * request body.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                """
        query GetAllFormDatas(${"$"}query: FormDataQuery, ${"$"}withTotal: Boolean = false) {
          formDatas(query: ${"$"}query) {
            __typename
            page {
              __typename
              total @include(if: ${"$"}withTotal)
              hasNext
            }
            items {
              __typename
              id
              creationDate
              formTemplate {
                __typename
                id
                name
              }
              user {
                __typename
                node {
                  __typename
                  firstName
                  lastName
                }
              }
              data {
                __typename
                name
                stringValue
                intValue
                floatValue
                boolValue
                stringArrayValue
              }
            }
          }
        }
        """.trimIndent()
        )

        /**
         * name() has to equal the operation name written in QUERY_DOCUMENT, GetAllFormDatas.
         */
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "GetAllFormDatas"
        }
    }
}
