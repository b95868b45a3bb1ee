/*
 * Builds one GraphQL mutation that submits a list of component data for a thing against a form
 * template, with an optional location, and reads back the typename and id of the resulting form
 * data. The constructor values are the operation variables; the private variables object turns
 * them into a value map and writes them through an input marshaller when a request body is
 * composed. Parsed responses go through responseFieldMapper into Data, which reads SubmitFormData,
 * which reads FormData. Each nested type also has a marshaller that writes its fields back in the
 * same order it reads them.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentDataInput
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.CustomType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.GeoLocationData
import java.net.URI
import okio.ByteString
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

data class SubmitFormDataMutation(
    val formTemplateId: URI,
    val thingId: URI,
    val `data`: List<ComponentDataInput>,
    val location: Input<GeoLocationData>
) : Mutation<SubmitFormDataMutation.Data, SubmitFormDataMutation.Data, Operation.Variables> {
  /**
   * The parse overloads chain into this one: a ByteString is first written into a Buffer, and
   * missing adapters default to ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * Both short overloads pass false for automatic persisted queries and true for including the
   * query document, so by default the full minified document is sent.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Returns the minified text rather than QUERY_DOCUMENT with its newlines and indentation.
   */
  override fun queryDocument(): String = operationDefinition
  /**
   * Build a map with specified [formTemplateId], [thingId], [data] and [location]
   * and return this map as a [Operation.Variables].
   */
  override fun variables(): Operation.Variables = variables
  override fun name(): OperationName = OPERATION_NAME
  /**
   * The mapper gets the root reader, so Data reads the top-level submitFormData field, and the
   * nested readers come from the readObject calls inside each invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data(reader)
  }
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun operationId(): String = operationId

  /**
   * Data is both the parsed type and the wrapped type here, so the value is returned unchanged,
   * null included.
   */
  override fun wrapData(`data`: Data?): Data? = data

  data class SubmitFormData(
    val __typename: String,
    val formData: FormData
  ) {

    /**
     * Writes in RESPONSE_FIELDS order, index 0 then 1, and delegates the nested object to
     * FormData's marshaller.
     */
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeObject(RESPONSE_FIELDS[1], formData.marshaller())
      }
    }

    companion object {
      /**
       * Both fields are declared non-optional by the false argument, matching the !! in invoke,
       * where a null value throws NullPointerException instead of yielding a partial object.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forObject("formData", "formData", null, false, null))

      /**
       * Reads a [SubmitFormData] from the response.
       */
      operator fun invoke(reader: ResponseReader): SubmitFormData {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val formData = reader.readObject<FormData>(RESPONSE_FIELDS[1]) { objectReader ->
          FormData(objectReader)
        }!!
        return SubmitFormData(__typename, formData)
      }
    }
  }

  data class FormData(
    val __typename: String,
    val id: URI
  ) {

    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The cast holds because RESPONSE_FIELDS[1] is built with forCustomType, and writeCustom
        // needs a CustomTypeField to find the scalar adapter for CustomType.NXRN.
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      }
    }

    companion object {
      /**
       * id uses the same NXRN custom scalar as the two id variables declared in QUERY_DOCUMENT.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null))

      /**
       * Reads a [FormData] from the response.
       */
      operator fun invoke(reader: ResponseReader): FormData {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The scalar adapters in use must map CustomType.NXRN to URI; a null id throws at the !!.
        val id = reader.readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        return FormData(__typename, id)
      }
    }
  }

  data class Data(
    val submitFormData: SubmitFormData
  ) : Operation.Data {

    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer -> writer.writeObject(RESPONSE_FIELDS[0], submitFormData.marshaller()) }
    }

    companion object {
      /**
       * Each entry of kind Variable names the operation variable that fills that input field, so
       * these four names must stay in step with the keys in the variables value map and with
       * QUERY_DOCUMENT.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("submitFormData", "submitFormData", mapOf<String, Any>(
        "input" to mapOf<String, Any>(
          "formTemplateId" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "formTemplateId"
          ),
          "thingId" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "thingId"
          ),
          "data" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "data"
          ),
          "location" to mapOf<String, Any>(
            "kind" to "Variable",
            "variableName" to "location"
          )
        )
      ), false, null))

      /**
       * Reads a [Data] from the response.
       */
      operator fun invoke(reader: ResponseReader): Data {
        val submitFormData = reader.readObject<SubmitFormData>(RESPONSE_FIELDS[0]) { objectReader ->
          SubmitFormData(objectReader)
        }!!
        return Data(submitFormData)
      }
    }
  }

  @Transient
  private val variables = object : Operation.Variables() {
    // A new map is built on each call. location gets a key only when Input.defined is true, so an
    // absent location has no key, while a defined null value is stored as null.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["formTemplateId"] = formTemplateId
      result["thingId"] = thingId
      result["data"] = this@SubmitFormDataMutation.data
      if (this@SubmitFormDataMutation.location.defined) {
        result["location"] = this@SubmitFormDataMutation.location.value
      }
      return result
    }

    override fun marshaller(): InputFieldMarshaller {
      return  InputFieldMarshaller { writer ->
        writer.writeCustom("formTemplateId", CustomType.NXRN, formTemplateId)
        writer.writeCustom("thingId", CustomType.NXRN, thingId)
        // Each ComponentDataInput writes itself through its own marshaller; an empty list still
        // writes an empty data array, which the non-null list type in QUERY_DOCUMENT needs.
        writer.writeList("data") { listItemWriter ->
          this@SubmitFormDataMutation.data.forEach { item ->
            listItemWriter.writeObject(item.marshaller())
          }
        }
        // Same defined check as valueMap: an undefined location is left out of the request, while
        // a defined null value reaches writeObject with a null marshaller.
        if (this@SubmitFormDataMutation.location.defined) {
          writer.writeObject("location", this@SubmitFormDataMutation.location.value?.marshaller())
        }
      }
    }
  }

  companion object {
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name() = "SubmitFormData"
    }

    /**
     * The dollar signs are escaped so Kotlin does not read them as string templates; the selected
     * field names must match the RESPONSE_FIELDS arrays above.
     */
    private val QUERY_DOCUMENT: String = "mutation SubmitFormData(\$formTemplateId: NXRN!, \$thingId: NXRN!, \$data: [ComponentDataInput!]!, \$location: GeoLocationData) {\n  submitFormData(input: {formTemplateId: \$formTemplateId, thingId: \$thingId, data: \$data, location: \$location}) {\n    __typename\n    formData {\n      __typename\n      id\n    }\n  }\n}"

    private val operationDefinition: String = QueryDocumentMinifier.minify(
      QUERY_DOCUMENT)

    /**
     * Fixed value returned by operationId(), which the request body carries when composed with
     * automatic persisted queries enabled.
     */
    private val operationId: String = "8ca01192af2051733b203563ec86f54c60f2ebc77c8580ba230c652d60d489db"
  }
}
