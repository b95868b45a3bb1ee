/*
 * Describes the GetAllFormTemplates GraphQL query, which lists the form templates of an optional
 * workspace one page at a time, and turns the response into FormTemplate values. The constructor
 * arguments become the query variables: valueMap exposes them as a map, and the marshaller writes
 * them into the request, with workspace sent as the NXRN scalar. composeRequestBody packs the
 * minified QUERY_DOCUMENT and those variables. parse hands the response to
 * SimpleOperationResponseParser, which calls responseFieldMapper, so Data.invoke and then
 * FormTemplate.invoke build the result. Each nested class keeps a private RESPONSE_FIELDS array
 * that its reader and its marshaller index the same way.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form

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
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.CustomType
import java.net.URI
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * start is required (Int! in the query text), while workspace and count may be null. All three
 * keys are always put into the variables, so a null workspace or count is sent as an explicit null
 * rather than left out. For example, start = 0 and count = 20 with no workspace sends start 0,
 * count 20 and workspace null.
 */
data class GetAllFormTemplatesQuery(
  val workspace: URI?,
  val start: Int,
  val count: Int?
) : Query<GetAllFormTemplatesQuery.Data, GetAllFormTemplatesQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["workspace"] = this@GetAllFormTemplatesQuery.workspace
      this["start"] = this@GetAllFormTemplatesQuery.start
      this["count"] = this@GetAllFormTemplatesQuery.count
    }

    // Writes the same three variables as valueMap, in request form; workspace goes through the
    // NXRN custom type, so the scalar adapter for java.net.URI does its encoding.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("workspace", CustomType.NXRN, this@GetAllFormTemplatesQuery.workspace)
      writer.writeInt("start", this@GetAllFormTemplatesQuery.start)
      writer.writeInt("count", this@GetAllFormTemplatesQuery.count)
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * The other three parse overloads all end here: the ByteString forms wrap the bytes in a Buffer,
   * and the forms without adapters use ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * These two overloads pass false for autoPersistQueries and true for withQueryDocument, so the
   * full query text is always in the body.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Lets the caller choose whether to ask for automatic persisted queries and whether to include
   * the query text.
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
   * One template of the list. Every field is non-optional, so the reader throws a
   * NullPointerException if any field is missing.
   */
  data class FormTemplate(
    val __typename: String,
    val id: URI,
    val name: String
  ) {
    // Writes the fields back in RESPONSE_FIELDS order; index 1 is cast to CustomTypeField so that
    // id goes through the NXRN adapter.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@FormTemplate.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@FormTemplate.id)
      writer.writeString(RESPONSE_FIELDS[2], this@FormTemplate.name)
    }

    companion object {
      /**
       * Field descriptors shared by invoke and marshaller; the false passed as the fourth argument
       * marks each field as non-optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null),
          ResponseField.forString("name", "name", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): FormTemplate = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[2])!!
        FormTemplate(
          __typename = __typename,
          id = id,
          name = name
        )
      }
    }
  }

  /**
   * formTemplates is nullable: a null list in the response gives null here, whereas a null entry
   * inside the list makes map { it!! } throw.
   */
  data class Data(
    val formTemplates: List<FormTemplate>?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], this@Data.formTemplates) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      /**
       * The arguments map mirrors the query text: workspace comes from the workspace variable, and
       * page is an object whose start and count come from the variables of the same names.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forList("formTemplates", "formTemplates", mapOf<String, Any>(
            "workspace" to mapOf<String, Any>("kind" to "Variable", "variableName" to "workspace"),
            "page" to mapOf<String, Any>(
              "start" to mapOf<String, Any>("kind" to "Variable", "variableName" to "start"),
              "count" to mapOf<String, Any>("kind" to "Variable", "variableName" to "count"))), true, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val formTemplates = readList<FormTemplate>(RESPONSE_FIELDS[0]) { reader ->
          reader.readObject<FormTemplate> { reader ->
            FormTemplate(reader)
          }
        }?.map { it!! }
        Data(
          formTemplates = formTemplates
        )
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() for this query document.
     */
    const val OPERATION_ID: String =
        "321aadee72de7cf5e683d351643d567fb601e6674a7bba5b3fa6541c15b63839"

    /**
     * The query text, minified once when the companion loads and returned by queryDocument().
     * ${'$'} puts a literal dollar sign into the raw string, so the variables reach GraphQL as
     * $workspace, $start and $count.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query GetAllFormTemplates(${'$'}workspace: NXRN, ${'$'}start: Int!, ${'$'}count: Int) {
          |  formTemplates(workspace: ${'$'}workspace, page: {start: ${'$'}start, count: ${'$'}count}) {
          |    __typename
          |    id
          |    name
          |  }
          |}
          """.trimMargin()
        )

    /**
     * The operation name returned by name(), equal to the name in the query text.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetAllFormTemplates"
    }
  }
}
