/*
 * Builds a GraphQL query on the me field that always selects the MobileUserFieldsFragment fields
 * and, when the matching Boolean variables are true, also selects additionalProperties,
 * per-workspace roles and top-level roles. Each of the three Input<Boolean> flags is sent only
 * when defined; an omitted flag takes the document's default of false, and the @include directive
 * then drops that branch. Parsing runs from responseFieldMapper into Data, which requires me. Me's
 * reader walks its fields in RESPONSE_FIELDS order and hands nested objects to the Workspace, Role
 * and Privileges readers, while fragments are parsed from the same reader as the object that holds
 * them. Every marshaller writes fields back in the order its reader uses.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.user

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
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.fragment.MobileUserFieldsFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.fragment.PrivilegesFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.type.CustomType
import java.net.URI
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * All three flags default to Input.absent(), so MeQuery() sends no variables and gets only the
 * always-selected fields. A flag counts as soon as it is defined, whatever its value.
 */
data class MeQuery(
  val withAdditionalProperties: Input<Boolean> = Input.absent(),
  val withWorkspaces: Input<Boolean> = Input.absent(),
  val withRoles: Input<Boolean> = Input.absent()
) : Query<MeQuery.Data, MeQuery.Data, Operation.Variables> {
  /**
   * Transient and declared in the body, so Java serialization skips it and the data class's
   * equals, hashCode and copy see only the three flags.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // The check uses defined, not the value. Example: with withRoles defined as true and the
      // other two absent, the map holds only withRoles = true, and the server applies false to
      // withAdditionalProperties and withWorkspaces.
      if (this@MeQuery.withAdditionalProperties.defined) {
        this["withAdditionalProperties"] = this@MeQuery.withAdditionalProperties.value
      }
      if (this@MeQuery.withWorkspaces.defined) {
        this["withWorkspaces"] = this@MeQuery.withWorkspaces.value
      }
      if (this@MeQuery.withRoles.defined) {
        this["withRoles"] = this@MeQuery.withRoles.value
      }
    }

    // Mirrors valueMap flag by flag. Adding a flag means adding it to both, or the map and the
    // request body disagree.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      if (this@MeQuery.withAdditionalProperties.defined) {
        // A defined Input can carry a null value, and it is written as is with no further check.
        writer.writeBoolean("withAdditionalProperties", this@MeQuery.withAdditionalProperties.value)
      }
      if (this@MeQuery.withWorkspaces.defined) {
        writer.writeBoolean("withWorkspaces", this@MeQuery.withWorkspaces.value)
      }
      if (this@MeQuery.withRoles.defined) {
        writer.writeBoolean("withRoles", this@MeQuery.withRoles.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun wrapData(data: Data?): Data? = data

  /**
   * Returns the same variables object on each call; it reads the flags from this query instance.
   */
  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The parser calls this with a reader on the data object, and Data's companion invoke requires
   * and reads me.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data(it)
  }

  /**
   * Every other parse overload comes through here. A ByteString is written into a new Buffer, and
   * calls without adapters use ScalarTypeAdapters.DEFAULT, which also serves the JSON and URI
   * custom scalars read below.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
  /**
   * Positional flags in the named overload's order: no automatic persisted query, and the full
   * document included.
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
   * The three optional sections are nullable because each RESPONSE_FIELDS entry carries an include
   * condition, so a false or omitted flag leaves them null. The fragments property is always
   * present.
   */
  data class Me(
    val __typename: String,
    val additionalProperties: AdditionalProperties?,
    val workspaceRoles: List<WorkspaceRole>?,
    val roles: List<Role1>?,
    val fragments: Fragments
  ) {
    // The fragment's marshaller writes into this same writer at the end, so its fields appear
    // flattened inside the me object rather than under a nested key.
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Me.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@Me.additionalProperties?.marshaller())
      // A null list is passed through, and the lambda's safe call then writes no items. Each
      // element writes itself through its own marshaller.
      writer.writeList(RESPONSE_FIELDS[2], this@Me.workspaceRoles) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
      writer.writeList(RESPONSE_FIELDS[3], this@Me.roles) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
      this@Me.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("additionalProperties", "additionalProperties", null, true, listOf(ResponseField.Condition.booleanCondition("withAdditionalProperties", false))),
          ResponseField.forList("workspaceRoles", "workspaceRoles", null, true, listOf(ResponseField.Condition.booleanCondition("withWorkspaces", false))),
          ResponseField.forList("roles", "roles", null, true, listOf(ResponseField.Condition.booleanCondition("withRoles", false))),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * Reads run in RESPONSE_FIELDS order. The typename is required through !!, while the three
       * conditional sections may be null.
       */
      operator fun invoke(reader: ResponseReader): Me = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val additionalProperties = readObject<AdditionalProperties>(RESPONSE_FIELDS[1]) { reader ->
          AdditionalProperties(reader)
        }
        // The ?.map { it!! } leaves a null list as null but throws a NullPointerException if the
        // list contains a null element, which turns the list into List<WorkspaceRole>.
        val workspaceRoles = readList<WorkspaceRole>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<WorkspaceRole> { reader ->
            WorkspaceRole(reader)
          }
        }?.map { it!! }
        // Same null handling as workspaceRoles: the list may be null, but not any entry in it.
        val roles = readList<Role1>(RESPONSE_FIELDS[3]) { reader ->
          reader.readObject<Role1> { reader ->
            Role1(reader)
          }
        }?.map { it!! }
        // Given the same reader as Me, so the fragment's fields are read from the me object
        // itself.
        val fragments = Fragments(reader)
        Me(
          __typename = __typename,
          additionalProperties = additionalProperties,
          workspaceRoles = workspaceRoles,
          roles = roles,
          fragments = fragments
        )
      }
    }

    // Holds the MobileUserFieldsFragment parsed from the enclosing me object, so the fragment's
    // fields are available as one typed value.
    data class Fragments(
      val mobileUserFieldsFragment: MobileUserFieldsFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.mobileUserFieldsFragment.marshaller())
      }

      companion object {
        /**
         * The fragment field is keyed on __typename and has no type conditions, so readFragment
         * below is asked for the fragment on every me object.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! makes the fragment mandatory: if the reader yields null here, parsing fails
          // with a NullPointerException.
          val mobileUserFieldsFragment = readFragment<MobileUserFieldsFragment>(RESPONSE_FIELDS[0]) { reader ->
            MobileUserFieldsFragment(reader)
          }!!
          Fragments(
            mobileUserFieldsFragment = mobileUserFieldsFragment
          )
        }
      }
    }
  }

  /**
   * dataMergedView is an optional JSON custom scalar that the reader hands back as a Gson
   * JsonElement, so it can be null even when additionalProperties itself is present.
   */
  data class AdditionalProperties(
    val __typename: String,
    val dataMergedView: JsonElement?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AdditionalProperties.__typename)
      // The cast is required because RESPONSE_FIELDS is typed as plain ResponseField. It holds
      // only while entry 1 is built with forCustomType; any other builder there would make it fail
      // with a ClassCastException.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@AdditionalProperties.dataMergedView)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("dataMergedView", "dataMergedView", null, true, CustomType.JSON, null)
          )

      operator fun invoke(reader: ResponseReader): AdditionalProperties = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val dataMergedView = readCustomType<JsonElement>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
        AdditionalProperties(
          __typename = __typename,
          dataMergedView = dataMergedView
        )
      }
    }
  }

  /**
   * One entry of the workspaceRoles list. The workspace is required, and the list of roles inside
   * it may be null.
   */
  data class WorkspaceRole(
    val __typename: String,
    val workspace: Workspace,
    val roles: List<Role>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@WorkspaceRole.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@WorkspaceRole.workspace.marshaller())
      writer.writeList(RESPONSE_FIELDS[2], this@WorkspaceRole.roles) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("workspace", "workspace", null, false, null),
          ResponseField.forList("roles", "roles", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): WorkspaceRole = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // A null workspace fails through the !!, matching the non-optional flag in
        // RESPONSE_FIELDS.
        val workspace = readObject<Workspace>(RESPONSE_FIELDS[1]) { reader ->
          Workspace(reader)
        }!!
        // Same rule as the outer lists: a null roles list is allowed, but a null element inside it
        // throws.
        val roles = readList<Role>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Role> { reader ->
            Role(reader)
          }
        }?.map { it!! }
        WorkspaceRole(
          __typename = __typename,
          workspace = workspace,
          roles = roles
        )
      }
    }
  }

  /**
   * A workspace is identified by an id of custom type CustomType.NXRN, read as a java.net.URI,
   * together with a display name. All three properties are required.
   */
  data class Workspace(
    val __typename: String,
    val id: URI,
    val name: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Workspace.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Workspace.id)
      writer.writeString(RESPONSE_FIELDS[2], this@Workspace.name)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null),
          ResponseField.forString("name", "name", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Workspace = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Read through the adapter for CustomType.NXRN. The cast relies on entry 1 being a
        // custom-type field, and !! rejects a null id.
        val id = readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[2])!!
        Workspace(
          __typename = __typename,
          id = id,
          name = name
        )
      }
    }
  }

  /**
   * The role type used inside workspaceRoles. Role1 has the same shape but belongs to the
   * top-level roles field, so each keeps its own Privileges type.
   */
  data class Role(
    val __typename: String,
    val name: String,
    val privileges: Privileges
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Role.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Role.name)
      writer.writeObject(RESPONSE_FIELDS[2], this@Role.privileges.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("name", "name", null, false, null),
          ResponseField.forObject("privileges", "privileges", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Role = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val name = readString(RESPONSE_FIELDS[1])!!
        // Privileges are required for every role, so a null fails here through the !!.
        val privileges = readObject<Privileges>(RESPONSE_FIELDS[2]) { reader ->
          Privileges(reader)
        }!!
        Role(
          __typename = __typename,
          name = name,
          privileges = privileges
        )
      }
    }
  }

  /**
   * Holds the privileges object's typename together with the PrivilegesFragment parsed from that
   * same object.
   */
  data class Privileges(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Privileges.__typename)
      this@Privileges.fragments.marshaller().marshal(writer)
    }

    companion object {
      /**
       * Only entry 0 is read here; the fragment fields are read by Fragments from the same reader.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Privileges = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The same reader is reused so that the fragment's mask and typename come from this
        // privileges object.
        val fragments = Fragments(reader)
        Privileges(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    /**
     * A separate Fragments type scoped to Privileges, distinct from Me.Fragments even though both
     * use the same name.
     */
    data class Fragments(
      val privilegesFragment: PrivilegesFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.privilegesFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val privilegesFragment = readFragment<PrivilegesFragment>(RESPONSE_FIELDS[0]) { reader ->
            PrivilegesFragment(reader)
          }!!
          Fragments(
            privilegesFragment = privilegesFragment
          )
        }
      }
    }
  }

  /**
   * Role selected under me.roles, which is active only when withRoles is true. Its reader follows
   * the same required-field rules as Role.
   */
  data class Role1(
    val __typename: String,
    val name: String,
    val privileges: Privileges1
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Role1.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Role1.name)
      writer.writeObject(RESPONSE_FIELDS[2], this@Role1.privileges.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("name", "name", null, false, null),
          ResponseField.forObject("privileges", "privileges", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Role1 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val name = readString(RESPONSE_FIELDS[1])!!
        val privileges = readObject<Privileges1>(RESPONSE_FIELDS[2]) { reader ->
          Privileges1(reader)
        }!!
        Role1(
          __typename = __typename,
          name = name,
          privileges = privileges
        )
      }
    }
  }

  /**
   * Privileges for Role1; its parsing is the same as for Privileges, through its own Fragments
   * type.
   */
  data class Privileges1(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Privileges1.__typename)
      this@Privileges1.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Privileges1 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Shares the reader with Privileges1 so that the fragment is parsed from the same object.
        val fragments = Fragments(reader)
        Privileges1(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val privilegesFragment: PrivilegesFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.privilegesFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val privilegesFragment = readFragment<PrivilegesFragment>(RESPONSE_FIELDS[0]) { reader ->
            PrivilegesFragment(reader)
          }!!
          Fragments(
            privilegesFragment = privilegesFragment
          )
        }
      }
    }
  }

  /**
   * Unlike the optional sections, me is required: entry 0 is non-optional and the reader below
   * throws if it is null.
   */
  data class Data(
    val me: Me
  ) : Operation.Data {
    /**
     * Writing starts here and descends through Me's marshaller into every nested object and
     * fragment.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], this@Data.me.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("me", "me", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Data = reader.run {
        val me = readObject<Me>(RESPONSE_FIELDS[0]) { reader ->
          Me(reader)
        }!!
        Data(
          me = me
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "83c40207cd2926d2f74ee6724ae17e6f919396d13341c00f6f0478036878a8bf"

    /**
     * The query text carries both fragment definitions after the operation, because
     * ...MobileUserFieldsFragment and ...PrivilegesFragment must be resolvable within the same
     * document. Each variable defaults to false, which is what lets the constructor flags stay
     * absent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
          |query Me(${'$'}withAdditionalProperties: Boolean = false, ${'$'}withWorkspaces: Boolean = false, ${'$'}withRoles: Boolean = false) {
          |  me {
          |    __typename
          |    ...MobileUserFieldsFragment
          |    additionalProperties @include(if: ${'$'}withAdditionalProperties) {
          |      __typename
          |      dataMergedView
          |    }
          |    workspaceRoles @include(if: ${'$'}withWorkspaces) {
          |      __typename
          |      workspace {
          |        __typename
          |        id
          |        name
          |      }
          |      roles {
          |        __typename
          |        name
          |        privileges {
          |          __typename
          |          ...PrivilegesFragment
          |        }
          |      }
          |    }
          |    roles @include(if: ${'$'}withRoles) {
          |      __typename
          |      name
          |      privileges {
          |        __typename
          |        ...PrivilegesFragment
          |      }
          |    }
          |  }
          |}
          |fragment MobileUserFieldsFragment on User {
          |  __typename
          |  id
          |  email
          |  firstName
          |  lastName
          |  avatar {
          |    __typename
          |    href
          |  }
          |  organization {
          |    __typename
          |    name
          |    avatar {
          |      __typename
          |      href
          |    }
          |  }
          |  externalId
          |  country
          |  phone
          |  labels
          |  disabled
          |  verified
          |}
          |fragment PrivilegesFragment on Privileges {
          |  __typename
          |  mask
          |}
          """.trimMargin()
        )

    /**
     * Must equal the operation name Me declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "Me"
    }
  }
}
