/*
 * Checks that a hand-built FormTemplateToSyncFragment survives a Gson write and read unchanged.
 * The test builds a template with one InputText component whose editable part carries both input
 * settings and a string value. It writes the template with Gson and first inspects the raw JSON
 * tree for the keys the offline readers look up. It then parses the JSON back into the same class
 * and compares the whole object and a few leaf values. If those properties are renamed, the key
 * checks fail even when the round trip itself still succeeds.
 */
package com.jalrilio.openbleam.graphql

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.*
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.I18NStringFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.ComponentType
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.InputTextType
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.URI

/** The offline copy of a template is stored as Gson JSON and read back from it (OfflineFormTemplate). */
class OfflineFormTemplateGsonTest {
    /**
     * One English string fragment is shared by every label and title wrapper below, so each of
     * them reads "Mail" in "en".
     */
    private val en = I18NStringFragment("I18NString", "Mail", "en")

    @Test
    fun templateSurvivesGsonRoundTripUnderTheReadNames() {
        val text = AsInputText("InputText", ComponentType.INPUT_TEXT, listOf(Label1("I18NString", Label1.Fragments(en))), 1,
            true, false, "mail", InputTextType.EMAIL)
        val value = AsStringEditableValue("InputText", ComponentType.INPUT_TEXT, listOf(Label9("I18NString", Label9.Fragments(en))), 1,
            true, false, "mail", value = "a@b.c")
        // The input settings and the string value are nested into this editable. The null
        // arguments stay unset, and Gson leaves null fields out of its output by default.
        val editable = AsEditable("InputText", ComponentType.INPUT_TEXT, listOf(Label12("I18NString", Label12.Fragments(en))), 1,
            true, false, "mail", text, null, null, null, null, null, null, null, value, null)
        // createdBy and workspace carry real URIs, but lastUpdatedBy has a null node, so the round
        // trip also covers a null URI.
        val template = FormTemplateToSyncFragment("FormTemplate", URI("nx:form-template:acme#f1"), "audit",
            listOf(Title("I18NString", Title.Fragments(en))), Workspace("WorkspaceEdge", node = URI("nx:workspace:acme#w1")),
            listOf(Component("InputText", ComponentType.INPUT_TEXT, listOf(Label13("I18NString", Label13.Fragments(en))), 1, null, editable)),
            listOf("safety"), CreatedBy("UserEdge", node = URI("nx:user:acme#u1")), "2024-01-02T03:04:05.000Z",
            LastUpdatedBy("UserEdge", node = null), "2024-01-02T03:04:05.000Z")

        // A plain Gson() with no registered adapters, so the key names and the URI strings are
        // Gson's defaults.
        val json = Gson().toJson(template)
        val tree = JsonParser.parseString(json).asJsonObject
        // OfflineFormTemplate.new reads workspace.nodeId; the readers use stringValue
        assertEquals("nx:workspace:acme#w1", tree["workspace"].asJsonObject["nodeId"].asString)
        // The constructor argument was named value, but the JSON key is stringValue, the key the
        // readers use.
        assertEquals("a@b.c", tree["components"].asJsonArray[0].asJsonObject["asEditable"].asJsonObject["asStringEditableValue"]
            .asJsonObject["stringValue"].asString)
        val back = Gson().fromJson(json, FormTemplateToSyncFragment::class.java)
        // Equality over the whole tree, lists and the null node included, shows that nothing was
        // lost or reshaped.
        assertEquals(template, back)
        assertEquals("a@b.c", back.components[0].asEditable!!.asStringEditableValue!!.stringValue)
        // The constructor's node argument comes back as nodeId, the same name the JSON carries.
        assertEquals(URI("nx:user:acme#u1"), back.createdBy.nodeId)
    }
}
