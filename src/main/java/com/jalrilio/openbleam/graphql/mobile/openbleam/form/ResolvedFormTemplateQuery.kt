/*
 * Describes one GraphQL query that fetches a form template by id and context, and converts it
 * between Kotlin objects and request or response bytes using the Apollo runtime. A
 * ResolvedFormTemplateQuery instance holds the two variables, which are turned into request JSON
 * by the variables marshaller and sent along with the query document. On response, the parse
 * overloads hand the body to SimpleOperationResponseParser, which calls responseFieldMapper. That
 * builds Data, then ResolvedFormTemplate, then Fragments from one ResponseReader. Each result
 * class also has a marshaller that writes the same fields back in the same order.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form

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
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.CustomType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormTemplateContext
import java.net.URI
import okio.ByteString
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

/**
 * The instance is immutable once built, and id and context are the only state that equals,
 * hashCode and the request variables depend on.
 */
class ResolvedFormTemplateQuery(
  val id: URI,
  val context: FormTemplateContext
) : Query<ResolvedFormTemplateQuery.Data, ResolvedFormTemplateQuery.Data, Operation.Variables> {
  /**
   * All other parse overloads end here, and the parser drives responseFieldMapper to build Data
   * from the response JSON.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  /**
   * Copies the bytes into a fresh okio Buffer so the same stream-based path can read them.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * Passing false and true means the request never asks for persisted-query handling and always
   * carries the full query document.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Excluded from Java serialization, because the anonymous object captures the enclosing query
   * instance.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Keys must match the $id and $context names declared in QUERY_DOCUMENT and referenced by the
    // argument map in Data.RESPONSE_FIELDS.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().also {
    it["id"] = id
    it["context"] = context
    }

    override fun marshaller(): InputFieldMarshaller  = InputFieldMarshaller {
      // Writing id as the NXRN custom scalar means the URI is converted by whatever adapter the
      // ScalarTypeAdapters passed to composeRequestBody supplies for that type.
      it.writeCustom("id", CustomType.NXRN, id)
      // context serializes itself as a nested JSON object through its own marshaller.
      it.writeObject("context", context.marshaller())
    }
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables  = variables

  override fun name(): OperationName  = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      ResponseFieldMapper.invoke { Data(it) }

  /**
   * The two shorter composeRequestBody overloads fix these flags at false and true. This one lets
   * the caller choose them.
   */
  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean,
      scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters)

  /**
   * Two queries are equal when both variables are equal, even if they are separate instances.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is ResolvedFormTemplateQuery) return false
    return this.id == other.id
    && this.context == other.context
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    // Standard 31-multiplier combine. For example, id hash 2 and context hash 5 give 2 * 31 + 5 =
    // 67.
    result = result * 31 + context.hashCode()
    return result
  }

  override fun operationId(): String  = OPERATION_ID

  override fun toString(): String  = "ResolvedFormTemplateQuery(id=$id, context=$context)"

  /**
   * Data is already the type callers receive, so no wrapping is done.
   */
  override fun wrapData(data: Data?): Data?  = data

  /**
   * resolvedFormTemplate is null whenever the server returns null for that field, which
   * RESPONSE_FIELDS allows.
   */
  class Data(
    val resolvedFormTemplate: ResolvedFormTemplate?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller  = ResponseFieldMarshaller {
      // A null template is written as an explicit null object rather than being omitted.
      it.writeObject(RESPONSE_FIELDS[0], resolvedFormTemplate?.marshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is Data) return false
      return this.resolvedFormTemplate == other.resolvedFormTemplate
    }

    override fun hashCode(): Int {
      return if (this.resolvedFormTemplate != null) this.resolvedFormTemplate.hashCode() else 0
    }

    override fun toString(): String  = "Data(resolvedFormTemplate=$resolvedFormTemplate)"

    companion object {
      /**
       * Each argument is a variable reference, not a literal, so its value is looked up by name in
       * the map from variables().
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject(
        "resolvedFormTemplate", "resolvedFormTemplate", mapOf("id"
              to mapOf(
                "kind" to "Variable", 
                "variableName" to "id"), "context" to mapOf(
                "kind" to "Variable", 
                "variableName" to "context")), true, null)
      )

      /**
       * readObject calls the lambda only when the field is present and non-null. Otherwise the
       * result is null.
       */
      operator fun invoke(reader: ResponseReader): Data  = Data(
          resolvedFormTemplate =
              reader.readObject<ResolvedFormTemplate>(RESPONSE_FIELDS[0]) { reader ->
              ResolvedFormTemplate.invoke(reader)
            })
    }
  }

  /**
   * Holds the object's concrete GraphQL type name together with the fields selected by the
   * fragment spread.
   */
  class ResolvedFormTemplate(
    val __typename: String,
    val fragments: Fragments
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is ResolvedFormTemplate) return false
      return this.__typename == other.__typename
      && this.fragments == other.fragments
    }

    override fun hashCode(): Int {
      var result = this.__typename.hashCode()
      result = result * 31 + this.fragments.hashCode()
      return result
    }

    override fun toString(): String  = "ResolvedFormTemplate(__typename=$__typename, fragments=$fragments)"

    fun marshaller(): ResponseFieldMarshaller  = ResponseFieldMarshaller {
      // The fragment fields are written into the same JSON object as __typename, not nested under
      // a key, matching how the spread appears in the query.
      it.writeString(RESPONSE_FIELDS[0], this.__typename)
      fragments.marshaller().marshal(it)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * The __typename field is declared non-nullable, so a missing value throws here instead of
       * producing a partial object. Fragments reads from the same reader because the fragment's
       * fields sit at this same level.
       */
      operator fun invoke(reader: ResponseReader): ResolvedFormTemplate  = ResolvedFormTemplate(
            __typename = reader.readString(RESPONSE_FIELDS[0])!!,
            fragments = Fragments.invoke(reader))    }

    class Fragments(
      val formTemplateFragment: FormTemplateFragment
    ) {
      override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Fragments) return false
        return this.formTemplateFragment == other.formTemplateFragment
      }

      override fun hashCode(): Int {
        return this.formTemplateFragment.hashCode()
      }

      override fun toString(): String  = "Fragments(formTemplateFragment=$formTemplateFragment)"

      fun marshaller(): ResponseFieldMarshaller  = ResponseFieldMarshaller {
        // writeFragment merges the fragment's fields into the current object.
        it.writeFragment(formTemplateFragment.marshaller())
      }

      companion object {
        /**
         * The fragment field has no type conditions, so the reader attempts it for every object.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // A null result causes the !! below to throw, so every Fragments instance always holds a
          // FormTemplateFragment.
          val formTemplateFragment = reader.readFragment<FormTemplateFragment>(RESPONSE_FIELDS[0]) { reader ->
            FormTemplateFragment(reader)
          }
          return Fragments(
            formTemplateFragment = formTemplateFragment!!
          )
        }
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() to identify this operation to the server.
     */
    private const val OPERATION_ID: String =
        "824a182460768e386ab0323a6cd5fe13b6202f19d78db2a4dfcc6739df6bef2a"

    /**
     * trimMargin runs first to strip the leading pipes, then minify compacts the whitespace. The
     * ${'$'} form emits a literal dollar sign so Kotlin does not interpolate. The value fields are
     * aliased to stringValue, boolValue and floatValue because they share one selection but may
     * differ in type, and GraphQL rejects same-named fields of conflicting types there.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
      |query ResolvedFormTemplate(${'$'}id: NXRN!, ${'$'}context: FormTemplateContext!) {
      |  resolvedFormTemplate(id: ${'$'}id, context: ${'$'}context) {
      |    __typename
      |    ... FormTemplateFragment
      |  }
      |}
      |fragment FormTemplateFragment on FormTemplate {
      |  __typename
      |  id
      |  title {
      |    __typename
      |    ...I18NStringFragment
      |  }
      |  workspace {
      |    __typename
      |    nodeId
      |  }
      |  components {
      |    __typename
      |    type
      |    label {
      |      __typename
      |      ...I18NStringFragment
      |    }
      |    order
      |    ... on Image {
      |      urls
      |    }
      |    ... on Editable {
      |      __typename
      |      mandatory
      |      readOnly
      |      name
      |      ... on InputText {
      |        inputTextType
      |      }
      |      ... on InputNumeric {
      |        min
      |        max
      |        step
      |      }
      |      ... on SelectPicker {
      |        options: options {
      |          __typename
      |          label {
      |            __typename
      |            ...I18NStringFragment
      |          }
      |          value
      |        }
      |      }
      |      ... on Checkbox {
      |        type
      |      }
      |      ... on Signature {
      |        type
      |      }
      |      ... on DatePicker {
      |        datePickerType
      |      }
      |      ... on ImagePicker {
      |        sources
      |        maxImages
      |      }
      |      ... on Barcode {
      |        barcodeTypes
      |      }
      |      ... on StringArrayEditableValue {
      |        values
      |      }
      |      ... on StringEditableValue {
      |        stringValue: value
      |      }
      |      ... on BoolEditableValue {
      |        boolValue: value
      |      }
      |      ... on FloatEditableValue {
      |        floatValue: value
      |      }
      |    }
      |  }
      |}
      |fragment I18NStringFragment on I18NString {
      |  __typename
      |  language
      |  value
      |}
      """.trimMargin()
        )

    /**
     * The name must match the operation name declared in QUERY_DOCUMENT.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String  = "ResolvedFormTemplate"
    }
  }
}
