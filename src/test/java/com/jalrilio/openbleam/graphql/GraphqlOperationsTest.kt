/*
 * Plain JUnit tests run generated GraphQL operations without a server. Requests are composed into
 * JSON bodies, and canned JSON answers are parsed back into the generated types. Both directions
 * go through the adapters map, which converts the NXRN scalar to and from java.net.URI and the
 * JSON scalar to and from Gson elements. Results are compared as parsed JsonObjects where key
 * order should not matter and as raw strings where it should.
 */
package com.jalrilio.openbleam.graphql

import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.CustomTypeValue
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.json.InputFieldJsonWriter
import com.apollographql.apollo.api.internal.json.JsonWriter
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.ResolvedFormTemplateQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.SubmitFormDataMutation
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentDataInput
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormTemplateContext
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.InputTextType
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.GetThingsQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.RemoveMetadataAttributeMutation
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.CustomType
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.MeQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.RegisterFullUserMutation
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URI

/** The generated operations against Apollo 2.5.14: request bodies out, server answers in. */
class GraphqlOperationsTest {
    /**
     * Each custom scalar the operations use is mapped to an adapter. The NXRN key comes from the
     * thing package's CustomType and the JSON key from the user package's.
     */
    private val adapters = ScalarTypeAdapters(mapOf(
        CustomType.NXRN to object : CustomTypeAdapter<URI> {
            // An NXRN value arrives as a string and becomes a URI; encoding writes it back with
            // toString.
            override fun decode(value: CustomTypeValue<*>) = URI(value.value.toString())
            override fun encode(value: URI) = CustomTypeValue.GraphQLString(value.toString())
        },
        com.jalrilio.openbleam.graphql.mobile.openbleam.user.type.CustomType.JSON to object : CustomTypeAdapter<JsonElement> {
            // A JSON value is serialized by Gson and reparsed into a JsonElement.
            override fun decode(value: CustomTypeValue<*>) = JsonParser.parseString(Gson().toJson(value.value))
            // For encoding, the element is turned into a Map, and Apollo wraps it as a raw custom
            // value.
            override fun encode(value: JsonElement) = CustomTypeValue.fromRawValue(Gson().fromJson(value, Map::class.java))
        }))

    /**
     * Gson JsonObject equality compares entries as a map, so comparisons made with json() ignore
     * key order.
     */
    private fun json(s: String) = JsonParser.parseString(s).asJsonObject

    @Test
    fun composesRequestBodiesWithVariablesAndCustomScalars() {
        // composeRequestBody produces bytes. They are read as UTF-8 and parsed, so fields can be
        // checked one by one.
        val remove = json(RemoveMetadataAttributeMutation(URI("nx:thing:acme#t1"), "color").composeRequestBody(adapters).utf8())
        assertEquals("RemoveMetadataAttribute", remove["operationName"].asString)
        // The URI variable goes through the NXRN adapter and comes back as its plain string.
        assertEquals(json("""{"id":"nx:thing:acme#t1","key":"color"}"""), remove["variables"])
        // Only the start of the query is checked: the operation header with its typed variables.
        assertTrue(remove["query"].asString.startsWith("mutation RemoveMetadataAttribute(\$id: NXRN!, \$key: String!)"))

        // Input.fromNullable(null) is sent as an explicit null, Input.absent() is left out
        val register = RegisterFullUserMutation("a@b.c", "pw", "Ann", "Lee", Input.fromNullable("X1"), Input.absent(),
            Input.fromNullable(null), Input.absent(), Input.fromNullable(json("""{"plan":"pro"}""")),
            Input.fromNullable(listOf("vip")), Input.fromNullable(listOf(URI("nx:workspace:acme#w1"))))
        // Of the eleven arguments, the 6th and 8th are absent and missing from the expected keys.
        // The explicit null in 7th place shows up as "language":null.
        assertEquals(json("""{"email":"a@b.c","password":"pw","firstName":"Ann","lastName":"Lee","externalId":"X1",
            "language":null,"additionalProperties":{"plan":"pro"},"labels":["vip"],"workspaces":["nx:workspace:acme#w1"]}"""),
            json(register.composeRequestBody(adapters).utf8())["variables"])

        // SubmitFormData goes out in a multipart part: its variables are written the way OpenBleamForm does
        val submit = SubmitFormDataMutation(URI("nx:form-template:acme#f1"), URI("nx:thing:acme#t1"), listOf(
            ComponentDataInput("photo", Input.fromNullable(null), Input.fromNullable(null), Input.fromNullable(null),
                Input.fromNullable(null), Input.fromNullable(listOf("formDataAsset_photo1"))),
            ComponentDataInput("count", intValue = Input.fromNullable(3))), Input.fromNullable(null))
        // The variables are marshalled by hand into a JSON writer instead of going through
        // composeRequestBody.
        val buffer = Buffer()
        // serializeNulls keeps explicit nulls in the output, and beginObject opens the object that
        // the marshaller fills.
        val writer = JsonWriter.of(buffer).apply { serializeNulls = true; beginObject() }
        submit.variables().marshaller().marshal(InputFieldJsonWriter(writer, adapters))
        // endObject and close flush the writer into the buffer before it is read.
        writer.endObject(); writer.close()
        // This is an exact string compare, so field order matters. The photo entry writes every
        // field, with nulls. The count entry, built with only intValue, writes just its name and
        // intValue. The location comes last as an explicit null.
        assertEquals("""{"formTemplateId":"nx:form-template:acme#f1","thingId":"nx:thing:acme#t1","data":[""" +
            """{"name":"photo","stringValue":null,"boolValue":null,"floatValue":null,"intValue":null,"files":["formDataAsset_photo1"]},""" +
            """{"name":"count","intValue":3}],"location":null}""", buffer.readUtf8())
    }

    @Test
    fun parsesResolvedFormTemplateWithInlineFragments() {
        // label and editable build JSON pieces, and editable gives every editable component the
        // same order, mandatory and readOnly values.
        fun label(v: String) = """[{"__typename":"I18NString","language":"en","value":"$v"}]"""
        fun editable(t: String, type: String, name: String, more: String) =
            """{"__typename":"$t","type":"$type","label":${label(name)},"order":1,"mandatory":true,"readOnly":false,"name":"$name",$more}"""
        // The four components are Image, InputText, SelectPicker and Checkbox. Each is tagged with
        // __typename so that the matching inline fragment is filled.
        val answer = """{"data":{"resolvedFormTemplate":{"__typename":"FormTemplate","id":"nx:form-template:acme#f1",
            "title":${label("Audit")},"workspace":{"__typename":"WorkspaceEdge","nodeId":"nx:workspace:acme#w1"},"components":[
            {"__typename":"Image","type":"IMAGE","label":[],"order":0,"urls":["http://127.0.0.1/logo.png"]},
            ${editable("InputText", "INPUT_TEXT", "mail", "\"inputTextType\":\"EMAIL\",\"stringValue\":\"a@b.c\"")},
            ${editable("SelectPicker", "SELECT_PICKER", "size", "\"options\":[{\"__typename\":\"SelectPickerOption\",\"label\":${label("Small")},\"value\":\"S\"}],\"stringValue\":\"S\"")},
            ${editable("Checkbox", "CHECKBOX", "ok", "\"boolValue\":true")}]}}}"""
        val query = ResolvedFormTemplateQuery(URI("nx:form-template:acme#f1"), FormTemplateContext(URI("nx:thing:acme#t1")))
        // The answer is parsed with the same adapters, so the NXRN ids come out as URIs.
        val template = query.parse(Buffer().writeUtf8(answer), adapters).data!!.resolvedFormTemplate!!.fragments.formTemplateFragment

        assertEquals("Audit", template.title[0].fragments.i18NStringFragment.value)
        assertEquals(URI("nx:workspace:acme#w1"), template.workspace.nodeId)
        // Destructuring takes the four components in the order they appear in the answer.
        val (image, text, select, check) = template.components
        assertEquals(listOf("http://127.0.0.1/logo.png"), image.asImage!!.urls)
        // The Image is not an editable type, so asEditable is null.
        assertNull(image.asEditable)
        assertEquals(InputTextType.EMAIL, text.asEditable!!.asInputText!!.inputTextType)
        assertEquals("a@b.c", text.asEditable!!.asStringEditableValue!!.stringValue)
        // Only the fragment matching __typename is filled, so the InputText has no SelectPicker
        // view.
        assertNull(text.asEditable!!.asSelectPicker)
        val option = select.asEditable!!.asSelectPicker!!.options.single()
        // The single option's value and its English label are compared as a pair.
        assertEquals("S" to "Small", option.value to option.label[0].fragments.i18NStringFragment.value)
        assertEquals(ComponentType.CHECKBOX, check.type)
        assertEquals(true, check.asEditable!!.asBoolEditableValue!!.boolValue)
        assertTrue(check.asEditable!!.mandatory)
    }

    @Test
    fun parsesMeWithRolesAndWorkspaceRoles() {
        // One role JSON is reused both inside the workspace role and in the user's own roles.
        val role = """{"__typename":"Role","name":"admin","privileges":{"__typename":"Privileges","mask":"1f"}}"""
        val answer = """{"data":{"me":{"__typename":"User","id":"nx:user:acme#u1","email":"a@b.c","firstName":"Ann","lastName":"Lee",
            "avatar":null,"organization":{"__typename":"Organization","name":"Acme","avatar":{"__typename":"Link","href":"http://127.0.0.1/o.png"}},
            "externalId":null,"country":"FR","phone":null,"labels":["vip"],"disabled":false,"verified":true,
            "additionalProperties":{"__typename":"AdditionalProperties","dataMergedView":{"plan":"pro"}},
            "workspaceRoles":[{"__typename":"WorkspaceRole","workspace":{"__typename":"Workspace","id":"nx:workspace:acme#w1","name":"Main"},"roles":[$role]}],
            "roles":[$role]}}}"""
        val me = MeQuery(Input.fromNullable(true), Input.fromNullable(true), Input.fromNullable(true))
            .parse(Buffer().writeUtf8(answer), adapters).data!!.me
        val user = me.fragments.mobileUserFieldsFragment
        assertEquals(URI("nx:user:acme#u1"), user.id)
        assertEquals("Acme" to "http://127.0.0.1/o.png", user.organization.name to user.organization.avatar!!.href)
        // dataMergedView is a JSON scalar, and the Gson adapter decodes it into a JsonObject.
        assertEquals("pro", (me.additionalProperties!!.dataMergedView as JsonObject)["plan"].asString)
        assertEquals("1f", me.roles!![0].privileges.fragments.privilegesFragment.mask)
        val workspaceRole = me.workspaceRoles!!.single()
        // The workspace id is decoded to a URI and paired with the name of the role's first entry.
        assertEquals(URI("nx:workspace:acme#w1") to "admin", workspaceRole.workspace.id to workspaceRole.roles!![0].name)
    }

    @Test
    fun parsesThingsWithPage() {
        // Builds one Attribute object in JSON from a key and a value.
        fun attribute(k: String, v: String) = """{"__typename":"Attribute","key":"$k","value":"$v"}"""
        val answer = """{"data":{"things":{"__typename":"ThingPage",
            "page":{"__typename":"Page","start":2,"total":120,"totalPages":3,"hasNext":false},
            "items":[{"__typename":"Thing","id":"nx:thing:acme#t1","nameAttribute":${attribute("nx:name", "Pump")},
            "uniqueId":null,"labels":["red"],"image":${attribute("nx:image", "/pump.png")}}]}}}"""
        val things = GetThingsQuery().parse(Buffer().writeUtf8(answer), adapters).data!!.things
        // total is compared as 120L because it is a Long, while start and totalPages are Int. A
        // boxed Integer 120 would not equal a Long 120.
        assertEquals(listOf(2, 120L, 3, false), with(things.page) { listOf(start, total, totalPages, hasNext) })
        val thing = things.items.single().fragments.thingFragment
        // The name and the image both come back as Attribute fragments, and their value strings
        // are compared.
        assertEquals("Pump", thing.nameAttribute!!.fragments.attributeFragment.value)
        assertEquals("/pump.png", thing.image!!.fragments.attributeFragment.value)
        assertEquals(listOf("red"), thing.labels)
        // A null uniqueId in the answer stays null after parsing.
        assertNull(thing.uniqueId)
    }
}
