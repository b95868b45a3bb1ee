/*
 * Checks two Moshi JSON adapters for introspection schema types by reading JSON and writing it
 * back with nulls kept.
 */
package com.apollographql.apollo.compiler.parser.introspection

import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class IntrospectionAdaptersTest {
    private val moshi = Moshi.Builder().build()

    @Test
    fun readsAndWritesScalarAndUnion() {
        val scalarAdapter = IntrospectionSchema_Type_ScalarJsonAdapter(moshi)
        // The input carries "kind", yet the written JSON below lacks it, so this adapter accepts
        // kind on input but does not write it.
        val scalar = scalarAdapter.fromJson("""{"kind":"SCALAR","name":"URI","description":null}""")!!
        assertEquals("URI", scalar.name)
        assertNull(scalar.description)
        assertEquals("""{"name":"URI","description":null}""", scalarAdapter.serializeNulls().toJson(scalar))

        val json = """{"name":"SearchResult","description":"a hit","fields":null,""" +
            """"possibleTypes":[{"kind":"OBJECT","name":"Thing"},{"kind":"OBJECT","name":"Form"}]}"""
        val unionAdapter = IntrospectionSchema_Type_UnionJsonAdapter(moshi)
        val union = unionAdapter.fromJson(json)!!
        assertEquals(listOf("Thing", "Form"), union.possibleTypes.map { it.name })
        // Comparing exact strings also fixes the field order and the explicit "fields":null, which
        // serializeNulls keeps.
        assertEquals(json, unionAdapter.serializeNulls().toJson(union))
    }
}
