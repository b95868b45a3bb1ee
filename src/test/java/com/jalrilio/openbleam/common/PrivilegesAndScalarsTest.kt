/*
 * Unit-tests two helpers without Android. PrivilegeEnum.privilegesFromMask maps the set bits of a
 * BigInteger to privileges and ignores bits beyond the known ones. The Apollo custom type adapters
 * convert NXRN identifiers to and from URIs, and JSON scalars to and from Gson trees. The JSON
 * adapter accepts a scalar either as a structured map or as JSON text.
 */
package com.jalrilio.openbleam.common

import com.apollographql.apollo.api.CustomTypeValue
import com.google.gson.JsonParser
import com.jalrilio.openbleam.common.graphql.ApolloCustomTypeAdapters
import com.jalrilio.openbleam.common.security.data.PrivilegeEnum
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigInteger
import java.net.URI

class PrivilegesAndScalarsTest {

    @Test
    fun privilegesFromHexMask() {
        // bits 0, 6 and 24; bit 80 is past the last privilege
        val mask = BigInteger("1000041", 16).setBit(80)
        // 0x1000041 = 2^24 + 2^6 + 2^0. The expected set holds exactly three privileges, so the
        // extra high bit is dropped without error.
        assertEquals(setOf(PrivilegeEnum.MANAGE_WS, PrivilegeEnum.MANAGE_WS_THINGS, PrivilegeEnum.OFFLINE),
            PrivilegeEnum.privilegesFromMask(mask))
        // The single bit 43 maps to one privilege, and a zero mask yields an empty set.
        assertEquals(setOf(PrivilegeEnum.MENU_WS_SUPERVISION), PrivilegeEnum.privilegesFromMask(BigInteger.ONE.shiftLeft(43)))
        assertEquals(emptySet<PrivilegeEnum>(), PrivilegeEnum.privilegesFromMask(BigInteger.ZERO))
    }

    @Test
    fun nxrnAndJsonScalars() {
        val nxrn = ApolloCustomTypeAdapters.NXRN()
        val id = URI.create("nx:thing:drarivex#42")
        // Encoding then decoding must give back an equal URI, fragment included.
        assertEquals(id, nxrn.decode(nxrn.encode(id)))

        val json = ApolloCustomTypeAdapters.JSON()
        // A map raw value is decoded into the equivalent Gson object, and the list becomes a JSON
        // array.
        val decoded = json.decode(CustomTypeValue.fromRawValue(mapOf("company" to "Acme", "tags" to listOf("a"))))
        assertEquals(JsonParser.parseString("""{"company":"Acme","tags":["a"]}"""), decoded)
        val encoded = json.encode(JsonParser.parseString("""{"company":"Acme"}"""))
        // Encoding goes the other way and yields a GraphQLJsonObject wrapping a plain map.
        assertEquals(CustomTypeValue.GraphQLJsonObject(mapOf("company" to "Acme")), encoded)
    }

    @Test
    fun jsonScalarSentAsText() {
        // A JSON scalar that arrives as a string is parsed as JSON text, giving the same tree as
        // the map form.
        val decoded = ApolloCustomTypeAdapters.JSON().decode(CustomTypeValue.GraphQLString("""{"company":"Acme"}"""))
        assertEquals(JsonParser.parseString("""{"company":"Acme"}"""), decoded)
    }
}
