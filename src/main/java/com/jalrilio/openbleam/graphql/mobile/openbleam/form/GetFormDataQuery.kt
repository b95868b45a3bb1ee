/*
 * Defines a single GraphQL query that fetches one form's template, one link chosen by report name,
 * and its saved field values, together with the typed Kotlin model its response is read into. A
 * caller builds a GetFormDataQuery from an id and a report name, and the Apollo runtime takes the
 * request body, variables and query document from it. The response JSON flows down through
 * Data.invoke to FormData.invoke and on to the nested FormTemplate, Links, Link and Data1 readers,
 * each of which reads its fields by index from its own RESPONSE_FIELDS table. Each marshaller
 * writes the same fields back in the same index order, so any field added to a table must be added
 * to the matching reader and writer at the same position.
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
import okio.ByteString
import java.io.IOException
import java.net.URI
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource

/**
 * Both constructor values are the query's variables, and because this is a data class, two queries
 * with the same id and report name are equal and hash alike.
 */
data class GetFormDataQuery(
	val id: URI,
	val reportName: String
) : Query<GetFormDataQuery.Data, GetFormDataQuery.Data, Operation.Variables> {
	/**
	 * Parses a raw response by handing it, with this operation, to the library parser, and the
	 * overloads below funnel into this one.
	 */
	override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
	/**
	 * Copies the bytes into a fresh okio Buffer so the BufferedSource overload can read them.
	 */
	override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
	override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
	override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
	/**
	 * Sends the full query text (withQueryDocument = true) and turns automatic persisted queries
	 * off.
	 */
	override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
	override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

	/**
	 * Marked transient so Java serialization skips the anonymous object, which holds a reference
	 * back to this query.
	 */
	@Transient
	private val variables: Operation.Variables = object : Operation.Variables() {
		// Builds a new map on every call, so callers may change the result without affecting the
		// query.
		override fun valueMap(): Map<String, Any?> {
			val result = mutableMapOf<String, Any?>()
			result["id"] = id
			result["reportName"] = reportName
			return result
		}
		// Both variables are written as custom scalars, so the ScalarTypeAdapters passed in need
		// adapters for NXRN and CURIE, even though reportName is a plain String.
		override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
			writer.writeCustom("id", CustomType.NXRN, id)
			writer.writeCustom("reportName", CustomType.CURIE, reportName)
		}
	}

	override fun queryDocument(): String = QUERY_DOCUMENT
	override fun variables(): Operation.Variables = variables
	override fun name(): OperationName = OPERATION_NAME
	/**
	 * Parses the root of the response by delegating to Data.invoke.
	 */
	override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
		Data.invoke(it)
	}
	/**
	 * Declares IOException so Java callers can catch errors from composing the body.
	 */
	@Throws(IOException::class)
	override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
		OperationRequestBodyComposer.compose(
			operation = this,
			autoPersistQueries = autoPersistQueries,
			withQueryDocument = withQueryDocument,
			scalarTypeAdapters = scalarTypeAdapters
		)
	override fun operationId(): String = OPERATION_ID
	/**
	 * The raw data and the wrapped data have the same type here, so wrapping returns its input
	 * unchanged.
	 */
	override fun wrapData(data: Data?): Data? = data

	/**
	 * Root of the response; formData is nullable because the field is marked optional.
	 */
	data class Data(
		val formData: FormData?
	) : Operation.Data {
		override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
			writer.writeObject(RESPONSE_FIELDS[0], formData?.marshaller())
		}

		companion object {
			/**
			 * The argument map binds the formData field's id argument to the query variable named
			 * id, rather than to a literal value.
			 */
			private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
				ResponseField.forObject(
					/* responseName = */ "formData",
					/* fieldName = */ "formData",
					/* arguments = */ mapOf(
						"id" to mapOf(
							"kind" to "Variable", "variableName" to "id"
						)
					),
					/* optional = */ true,
					/* conditions = */ null
				)
			)

			/**
			 * Reads the formData object, or yields null when the response has null there.
			 */
			fun invoke(reader: ResponseReader): Data {
				val formData = reader.readObject<FormData>(RESPONSE_FIELDS[0]) { reader ->
					FormData.invoke(reader)
				}
				return Data(
						formData = formData
				)
			}
		}
	}

	/**
	 * One form record; every property is required, so a missing or null value fails while it is
	 * read, not later.
	 */
	data class FormData(
		val __typename: String,
		val id: URI,
		val formTemplate: FormTemplate,
		val links: Links,
		val data: List<Data1>
	) {
		/**
		 * Writes fields in the order of RESPONSE_FIELDS, and data items are written one by one as
		 * nested objects.
		 */
		fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
			writer.writeString(RESPONSE_FIELDS[0], __typename)
			// The cast is needed because writeCustom takes a CustomTypeField, and the entry at
			// index 1 is built with forCustomType.
			writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
			writer.writeObject(RESPONSE_FIELDS[2], formTemplate.marshaller())
			writer.writeObject(RESPONSE_FIELDS[3], links.marshaller())
			writer.writeList(RESPONSE_FIELDS[4], data, { list, listItemWriter -> list?.forEach { listItemWriter.writeObject(it.marshaller()) } })
		}

		companion object {
			private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
				ResponseField.forString(
					/* responseName = */ "__typename",
					/* fieldName = */ "__typename",
					/* arguments = */ null,
					/* optional = */ false,
					/* conditions = */ null
				),
				ResponseField.forCustomType(
					/* responseName = */ "id",
					/* fieldName = */ "id",
					/* arguments = */ null,
					/* optional = */ false,
					/* scalarType = */ CustomType.NXRN,
					/* conditions = */ null
				),
				ResponseField.forObject(
					/* responseName = */ "formTemplate",
					/* fieldName = */ "formTemplate",
					/* arguments = */ null,
					/* optional = */ false,
					/* conditions = */ null
				),
				ResponseField.forObject(
					/* responseName = */ "links",
					/* fieldName = */ "links",
					/* arguments = */ null,
					/* optional = */ false,
					/* conditions = */ null
				),
				ResponseField.forList(
					/* responseName = */ "data",
					/* fieldName = */ "data",
					/* arguments = */ null,
					/* optional = */ false,
					/* conditions = */ null
				)
			)

			/**
			 * Each !! turns a null for a required field into a NullPointerException during
			 * parsing.
			 */
			fun invoke(reader: ResponseReader): FormData {
				// In data, both the list and each item are forced non-null, so a list like [item,
				// null] also throws.
				return FormData(
						__typename = reader.readString(RESPONSE_FIELDS[0])!!,
						id = reader.readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
						formTemplate = reader.readObject<FormTemplate>(RESPONSE_FIELDS[2]) { reader ->
							FormTemplate.invoke(reader)
						}!!,
						links = reader.readObject<Links>(RESPONSE_FIELDS[3]) { reader ->
							Links.invoke(reader)
						}!!,
						data = reader.readList<Data1>(RESPONSE_FIELDS[4]) { reader ->
							reader.readObject<Data1> { reader ->
								Data1.invoke(reader)
							}
						}!!.map { it!! }
				)
			}
		}
	}

	/**
	 * Wraps the template object, whose fields are read through the FormTemplateFragment spread in
	 * the query.
	 */
	data class FormTemplate(
		val __typename: String,
		val fragments: Fragments
	) {
		/**
		 * Writes __typename first, and only then the fragment's fields.
		 */
		fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
			writer.writeString(RESPONSE_FIELDS[0], __typename)
			// Marshals the fragment into the same writer, so its fields land flat in this object
			// and not in a nested one.
			fragments.marshaller().marshal(writer)
		}

		/**
		 * Holds the fragment parsed from the same JSON object as the enclosing FormTemplate.
		 */
		data class Fragments(
			val formTemplateFragment: FormTemplateFragment
		) {
			fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
				writer.writeFragment(formTemplateFragment.marshaller())
			}

			companion object {
				private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
					ResponseField.forFragment(
						/* responseName = */ "__typename",
						/* fieldName = */ "__typename",
						/* conditions = */ null
					)
				)

				/**
				 * Uses the reader already placed on the formTemplate object, so the fragment sees
				 * the same fields the parent does.
				 */
				fun invoke(reader: ResponseReader): Fragments {
					return Fragments(
							formTemplateFragment = reader.readFragment<FormTemplateFragment>(RESPONSE_FIELDS[0]) { reader ->
								FormTemplateFragment.invoke(reader)
							}!!
					)
				}
			}
		}

		companion object {
			private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
				ResponseField.forString(
					/* responseName = */ "__typename",
					/* fieldName = */ "__typename",
					/* arguments = */ null,
					/* optional = */ false,
					/* conditions = */ null
				),
				ResponseField.forString(
					/* responseName = */ "__typename",
					/* fieldName = */ "__typename",
					/* arguments = */ null,
					/* optional = */ false,
					/* conditions = */ null
				)
			)

			/**
			 * Reads __typename from index 0 and then parses the fragment from that same reader.
			 */
			fun invoke(reader: ResponseReader): FormTemplate {
				return FormTemplate(
						__typename = reader.readString(RESPONSE_FIELDS[0])!!,
						fragments = Fragments.invoke(reader)
				)
			}
		}
	}

	/**
	 * A resolved link; both the type name and href are required.
	 */
	data class Link(
		val __typename: String,
		val href: String
	) {
		fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
			writer.writeString(RESPONSE_FIELDS[0], __typename)
			writer.writeString(RESPONSE_FIELDS[1], href)
		}

		companion object {
			/**
			 * Index 0 holds __typename and index 1 holds href, matching the reader and marshaller
			 * below.
			 */
			private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
				ResponseField.forString(
					/* responseName = */ "__typename",
					/* fieldName = */ "__typename",
					/* arguments = */ null,
					/* optional = */ false,
					/* conditions = */ null
				),
				ResponseField.forString(
					/* responseName = */ "href",
					/* fieldName = */ "href",
					/* arguments = */ null,
					/* optional = */ false,
					/* conditions = */ null
				)
			)

			/**
			 * A null href throws here instead of producing a Link with no target.
			 */
			fun invoke(reader: ResponseReader): Link {
				return Link(
						__typename = reader.readString(RESPONSE_FIELDS[0])!!,
						href = reader.readString(RESPONSE_FIELDS[1])!!
				)
			}
		}
	}

	/**
	 * Holds at most one link; link is null when the server has no match for the requested
	 * relation.
	 */
	data class Links(
		val __typename: String,
		val link: Link?
	) {
		fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
			writer.writeString(RESPONSE_FIELDS[0], __typename)
			writer.writeObject(RESPONSE_FIELDS[1], link?.marshaller())
		}

		companion object {
			/**
			 * The rel argument of link is bound to the reportName variable, so which link comes
			 * back depends on the reportName the query was built with.
			 */
			private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
				ResponseField.forString(
					/* responseName = */ "__typename",
					/* fieldName = */ "__typename",
					/* arguments = */ null,
					/* optional = */ false,
					/* conditions = */ null
				),
				ResponseField.forObject(
					/* responseName = */ "link",
					/* fieldName = */ "link",
					/* arguments = */ mapOf(
						"rel" to mapOf(
							"kind" to "Variable", "variableName" to "reportName"
						)
					),
					/* optional = */ true,
					/* conditions = */ null
				)
			)

			/**
			 * link has no !!, so a null link in the JSON becomes null and does not throw.
			 */
			fun invoke(reader: ResponseReader): Links {
				return Links(
						__typename = reader.readString(RESPONSE_FIELDS[0])!!,
						link = reader.readObject<Link>(RESPONSE_FIELDS[1]) { reader ->
							Link.invoke(reader)
						}
				)
			}
		}
	}

	/**
	 * One saved field value; name is required, and each typed value field is null unless the
	 * server sent it.
	 */
	data class Data1(
		val __typename: String,
		val name: String,
		val stringValue: String?,
		val intValue: Int?,
		val floatValue: Double?,
		val boolValue: Boolean?,
		val stringArrayValue: List<String>?
	) {
		/**
		 * Null typed values are written as they are, keeping the field's key in the output with a
		 * null value.
		 */
		fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
			writer.writeString(RESPONSE_FIELDS[0], __typename)
			writer.writeString(RESPONSE_FIELDS[1], name)
			writer.writeString(RESPONSE_FIELDS[2], stringValue)
			writer.writeInt(RESPONSE_FIELDS[3], intValue)
			writer.writeDouble(RESPONSE_FIELDS[4], floatValue)
			writer.writeBoolean(RESPONSE_FIELDS[5], boolValue)
			writer.writeList(RESPONSE_FIELDS[6], stringArrayValue, { list, listItemWriter -> list?.forEach { listItemWriter.writeString(it) } })
		}

		companion object {
			/**
			 * Index 0 and 1 are required, and index 2 through 6 are marked optional.
			 */
			private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
				ResponseField.forString(
					/* responseName = */ "__typename",
					/* fieldName = */ "__typename",
					/* arguments = */ null,
					/* optional = */ false,
					/* conditions = */ null
				),
				ResponseField.forString(
					/* responseName = */ "name",
					/* fieldName = */ "name",
					/* arguments = */ null,
					/* optional = */ false,
					/* conditions = */ null
				),
				ResponseField.forString(
					/* responseName = */ "stringValue",
					/* fieldName = */ "stringValue",
					/* arguments = */ null,
					/* optional = */ true,
					/* conditions = */ null
				),
				ResponseField.forInt(
					/* responseName = */ "intValue",
					/* fieldName = */ "intValue",
					/* arguments = */ null,
					/* optional = */ true,
					/* conditions = */ null
				),
				ResponseField.forDouble(
					/* responseName = */ "floatValue",
					/* fieldName = */ "floatValue",
					/* arguments = */ null,
					/* optional = */ true,
					/* conditions = */ null
				),
				ResponseField.forBoolean(
					/* responseName = */ "boolValue",
					/* fieldName = */ "boolValue",
					/* arguments = */ null,
					/* optional = */ true,
					/* conditions = */ null
				),
				ResponseField.forList(
					/* responseName = */ "stringArrayValue",
					/* fieldName = */ "stringArrayValue",
					/* arguments = */ null,
					/* optional = */ true,
					/* conditions = */ null
				)
			)

			/**
			 * For example, {"__typename":"X","name":"a","intValue":3} gives Data1(name = "a",
			 * intValue = 3) with every other value field null.
			 */
			fun invoke(reader: ResponseReader): Data1 {
				return Data1(
						__typename = reader.readString(RESPONSE_FIELDS[0])!!,
						name = reader.readString(RESPONSE_FIELDS[1])!!,
						stringValue = reader.readString(RESPONSE_FIELDS[2]),
						intValue = reader.readInt(RESPONSE_FIELDS[3]),
						floatValue = reader.readDouble(RESPONSE_FIELDS[4]),
						boolValue = reader.readBoolean(RESPONSE_FIELDS[5]),
						stringArrayValue = reader.readList<String>(RESPONSE_FIELDS[6]) { reader ->
							reader.readString()
						}?.map { it!! }
				)
			}
		}
	}

	/**
	 * Holds constants shared by every instance of the query.
	 */
	companion object {
		/**
		 * The raw string escapes each dollar sign as ${'$'} so that Kotlin does not read $id as a
		 * template. Both fragment definitions sit in the same text, which makes the document
		 * complete by itself. Inside the fragment, the field value is aliased as stringValue,
		 * boolValue and floatValue so that each type's value field gets its own name. The text is
		 * minified before it is stored.
		 */
		private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("""
    query GetFormData(${'$'}id: NXRN!, ${'$'}reportName: CURIE!) {
      formData(id: ${'$'}id) {
        __typename
        id
        formTemplate {
          __typename
          ... FormTemplateFragment
        }
        links {
          __typename
          link(rel: ${'$'}reportName) {
            __typename
            href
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
    fragment FormTemplateFragment on FormTemplate {
      __typename
      id
      title {
        __typename
        ...I18NStringFragment
      }
      workspace {
        __typename
        nodeId
      }
      components {
        __typename
        type
        label {
          __typename
          ...I18NStringFragment
        }
        order
        ... on Image {
          urls
        }
        ... on Editable {
          __typename
          mandatory
          readOnly
          name
          ... on InputText {
            inputTextType
          }
          ... on InputNumeric {
            min
            max
            step
          }
          ... on SelectPicker {
            options: options {
              __typename
              label {
                __typename
                ...I18NStringFragment
              }
              value
            }
          }
          ... on Checkbox {
            type
          }
          ... on Signature {
            type
          }
          ... on DatePicker {
            datePickerType
          }
          ... on ImagePicker {
            sources
            maxImages
          }
          ... on Barcode {
            barcodeTypes
          }
          ... on StringArrayEditableValue {
            values
          }
          ... on StringEditableValue {
            stringValue: value
          }
          ... on BoolEditableValue {
            boolValue: value
          }
          ... on FloatEditableValue {
            floatValue: value
          }
        }
      }
    }
    fragment I18NStringFragment on I18NString {
      __typename
      language
      value
    }
""".trimIndent())

		/**
		 * Returned by operationId() as this operation's fixed identifier.
		 */
		private val OPERATION_ID: String = "65acd92d6b66f1fb2a5f10d058be4be2fa5489561b28721c6c80b011de0952d0"

		/**
		 * Returns the same name as the operation declared in QUERY_DOCUMENT.
		 */
		private val OPERATION_NAME: OperationName = object : OperationName {
			override fun name(): String = "GetFormData"
		}
	}
}
