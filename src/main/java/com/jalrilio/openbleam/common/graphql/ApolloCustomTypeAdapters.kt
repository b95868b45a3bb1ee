package com.jalrilio.openbleam.common.graphql

import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.CustomTypeValue
import com.apollographql.apollo.exception.ApolloParseException
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.net.URI

/**
 * Logic to transform graphQL JSON and Uri object to Java object into a customizable way
 */
object ApolloCustomTypeAdapters {

    private val sJsonParser = JsonParser()
    private val gson = Gson()
    /**
     * Type token for Map<String, *>, so Gson can rebuild a map from a JSON tree despite generic
     * type erasure at runtime.
     */
    private val jsonMapType = object : TypeToken<Map<String, *>>() {}.type

    /**
     * Be able to use Uri type in GraphQL queries
     */
    fun NXRN(): CustomTypeAdapter<URI> =
        object : CustomTypeAdapter<URI> {
            override fun decode(value: CustomTypeValue<*>): URI {
                // Any scalar is turned into a string first; URI.create throws
                // IllegalArgumentException when that string is not a valid URI.
                return URI.create(value.value.toString())
            }

            override fun encode(value: URI): CustomTypeValue<*> {
                return CustomTypeValue.GraphQLString(value.toString())
            }
        }

    /**
     * Be able to use JSON type in GraphQL queries
     */
    fun JSON(): CustomTypeAdapter<JsonElement> =
        object : CustomTypeAdapter<JsonElement> {
            override fun decode(value: CustomTypeValue<*>): JsonElement {
                try {
                    //Parse value to JSON tree
                    return if (value is CustomTypeValue.GraphQLString) sJsonParser.parse(value.value)
                    else gson.toJsonTree(value.value)
                } catch (e: JsonSyntaxException) {
                    // Rethrown as ApolloParseException so Apollo reports a bad JSON value as a
                    // parse failure.
                    throw ApolloParseException(e.message, e)
                }

            }

            // Only a JSON object fits the map type; for an array or primitive, Gson throws instead
            // of building a map.
            override fun encode(value: JsonElement): CustomTypeValue<*> {
                //Parse JSON tree to value
                val map = gson.fromJson<Map<String, Any>>(value, jsonMapType)
                return CustomTypeValue.GraphQLJsonObject(map)
            }
        }

}
