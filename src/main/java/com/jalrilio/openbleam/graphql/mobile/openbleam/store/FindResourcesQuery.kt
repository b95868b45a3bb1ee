/*
 * Defines a GraphQL query that fetches one page of folders and resources in a bucket, optionally
 * narrowed by a ResourceQuery, and maps the result into nested Kotlin data classes. Apollo takes
 * the variables from variables(), builds the request from the operation ID and the minified
 * document, and hands the response to responseFieldMapper. That calls Data.invoke, which reads
 * Resources, which in turn reads Page and each Folder and Resource. Each folder or resource item
 * reads its __typename and then passes the same reader to FolderFragment or ResourceFragment for
 * the rest, so the fragment text in QUERY_DOCUMENT must stay in step with those classes.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.store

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
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.fragment.FolderFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.fragment.ResourceFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.CustomType
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceQuery
import java.net.URI
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class FindResourcesQuery(
  val bucketId: URI,
  val query: Input<ResourceQuery> = Input.absent()
) : Query<FindResourcesQuery.Data, FindResourcesQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // bucketId is always present; query is added only when defined, so an absent query is omitted
    // from both the map and the request.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      this["bucketId"] = this@FindResourcesQuery.bucketId
      if (this@FindResourcesQuery.query.defined) {
        this["query"] = this@FindResourcesQuery.query.value
      }
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("bucketId", CustomType.NXRN, this@FindResourcesQuery.bucketId)
      if (this@FindResourcesQuery.query.defined) {
        // The safe call lets a defined but null ResourceQuery be written as a null object instead
        // of calling marshaller on null.
        writer.writeObject("query", this@FindResourcesQuery.query.value?.marshaller())
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data is returned unchanged, so the operation's result type is the same as its raw data type.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Only this overload does the parsing; the other three wrap a ByteString in a Buffer or fill in
   * ScalarTypeAdapters.DEFAULT and then delegate here.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * The positional arguments map to autoPersistQueries = false and withQueryDocument = true, so
   * these overloads always send the full query text.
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
   * One result page: page is required, while folders and resources are nullable lists, so a null
   * list and an empty list remain distinct.
   */
  data class Resources(
    val __typename: String,
    val page: Page,
    val folders: List<Folder>?,
    val resources: List<Resource>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Resources.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@Resources.page.marshaller())
      // The value?. guard skips writing items when the list is null; otherwise each folder is
      // written as an object through its own marshaller.
      writer.writeList(RESPONSE_FIELDS[2], this@Resources.folders) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
      writer.writeList(RESPONSE_FIELDS[3], this@Resources.resources) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      /**
       * Both invoke and marshaller read these entries by index, so any reordering must be applied
       * to both.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("page", "page", null, false, null),
          ResponseField.forList("folders", "folders", null, true, null),
          ResponseField.forList("resources", "resources", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): Resources = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // page is declared non-optional, so a missing page object fails here with a
        // NullPointerException.
        val page = readObject<Page>(RESPONSE_FIELDS[1]) { reader ->
          Page(reader)
        }!!
        // Each item is read as an object and then forced non-null by map { it!! }, so the list
        // itself may be null but a null element inside it throws.
        val folders = readList<Folder>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Folder> { reader ->
            Folder(reader)
          }
        }?.map { it!! }
        val resources = readList<Resource>(RESPONSE_FIELDS[3]) { reader ->
          reader.readObject<Resource> { reader ->
            Resource(reader)
          }
        }?.map { it!! }
        Resources(
          __typename = __typename,
          page = page,
          folders = folders,
          resources = resources
        )
      }
    }
  }

  /**
   * Paging details; total is read through the LONG custom scalar rather than as an Int, so counts
   * beyond Int range fit, while start and totalPages stay Int.
   */
  data class Page(
    val __typename: String,
    val start: Int,
    val total: Long,
    val totalPages: Int,
    val hasNext: Boolean
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Page.__typename)
      writer.writeInt(RESPONSE_FIELDS[1], this@Page.start)
      // The cast is needed because writeCustom takes a CustomTypeField, and index 2 is the only
      // entry built with forCustomType; moving it would make the cast fail at runtime.
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@Page.total)
      writer.writeInt(RESPONSE_FIELDS[3], this@Page.totalPages)
      writer.writeBoolean(RESPONSE_FIELDS[4], this@Page.hasNext)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forInt("start", "start", null, false, null),
          ResponseField.forCustomType("total", "total", null, false, CustomType.LONG, null),
          ResponseField.forInt("totalPages", "totalPages", null, false, null),
          ResponseField.forBoolean("hasNext", "hasNext", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Page = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val start = readInt(RESPONSE_FIELDS[1])!!
        // Decodes through the adapter registered for CustomType.LONG, using the same cast as the
        // marshaller.
        val total = readCustomType<Long>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
        val totalPages = readInt(RESPONSE_FIELDS[3])!!
        val hasNext = readBoolean(RESPONSE_FIELDS[4])!!
        Page(
          __typename = __typename,
          start = start,
          total = total,
          totalPages = totalPages,
          hasNext = hasNext
        )
      }
    }
  }

  /**
   * A folder item reads __typename directly, then hands the same reader to Fragments, which reads
   * the rest of its fields through FolderFragment.
   */
  data class Folder(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Folder.__typename)
      // The fragment writes into the same writer, so its fields land beside __typename, not inside
      // a nested object.
      this@Folder.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Folder = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Folder(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val folderFragment: FolderFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.folderFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! means a folder item for which no FolderFragment is produced fails with a
          // NullPointerException rather than giving a Folder without fields.
          val folderFragment = readFragment<FolderFragment>(RESPONSE_FIELDS[0]) { reader ->
            FolderFragment(reader)
          }!!
          Fragments(
            folderFragment = folderFragment
          )
        }
      }
    }
  }

  /**
   * A resource item; it follows the same pattern as Folder, but its fields come from
   * ResourceFragment.
   */
  data class Resource(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Resource.__typename)
      // As with Folder, the fragment fields are written at the same level as __typename.
      this@Resource.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Resource = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Resource(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val resourceFragment: ResourceFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.resourceFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! makes a resource item without a ResourceFragment fail with a
          // NullPointerException.
          val resourceFragment = readFragment<ResourceFragment>(RESPONSE_FIELDS[0]) { reader ->
            ResourceFragment(reader)
          }!!
          Fragments(
            resourceFragment = resourceFragment
          )
        }
      }
    }
  }

  /**
   * Root of the response; unlike the delete mutation's root, resources is non-null, matching
   * optional false on its field, so a null resources result fails in invoke.
   */
  data class Data(
    val resources: Resources
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.resources.marshaller())
    }

    companion object {
      /**
       * Both arguments refer to the operation variables by name; query is listed even when the
       * variable itself was left absent.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("resources", "resources", mapOf<String, Any>(
            "bucketId" to mapOf<String, Any>("kind" to "Variable", "variableName" to "bucketId"),
            "query" to mapOf<String, Any>("kind" to "Variable", "variableName" to "query")), false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The !! turns a null resources object into a NullPointerException instead of a Data
        // holding null.
        val resources = readObject<Resources>(RESPONSE_FIELDS[0]) { reader ->
          Resources(reader)
        }!!
        Data(
          resources = resources
        )
      }
    }
  }

  companion object {
    /**
     * Identifier sent for this operation; it belongs to the exact query text, so editing
     * QUERY_DOCUMENT without changing it leaves the two out of step.
     */
    const val OPERATION_ID: String =
        "25e1c89992f2ef3e620722418a0a43f929d8c7fe9fb59e0f290dd06e0377c94a"

    /**
     * Both fragment definitions follow the query because GraphQL requires every spread fragment,
     * here ...FolderFragment and ...ResourceFragment, to be defined in the same document; their
     * field lists must match what the fragment classes read.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query FindResources(${'$'}bucketId: NXRN!, ${'$'}query: ResourceQuery) {
          |  resources(bucketId: ${'$'}bucketId, query: ${'$'}query) {
          |    __typename
          |    page {
          |      __typename
          |      start
          |      total
          |      totalPages
          |      hasNext
          |    }
          |    folders {
          |      __typename
          |      ...FolderFragment
          |    }
          |    resources {
          |      __typename
          |      ...ResourceFragment
          |    }
          |  }
          |}
          |fragment FolderFragment on Folder {
          |  __typename
          |  name
          |  basename
          |}
          |fragment ResourceFragment on Resource {
          |  __typename
          |  id
          |  name
          |  basename
          |  md5
          |  creationDate
          |  lastUpdateDate
          |  link {
          |    __typename
          |    href
          |  }
          |  displaySize
          |  metadata {
          |    __typename
          |    attributes {
          |      __typename
          |      key
          |      values {
          |        __typename
          |        value
          |        language
          |      }
          |    }
          |  }
          |}
          """.trimMargin()
        )

    /**
     * Must match the operation name FindResources declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "FindResources"
    }
  }
}
