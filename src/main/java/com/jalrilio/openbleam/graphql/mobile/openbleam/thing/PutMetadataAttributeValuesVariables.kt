/*
 * Supplies the mutation's variables in two forms: a plain map, and a marshaller that writes them
 * into the request body. Both read the mutation's properties at call time instead of copying them.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * The constructor is internal; the mutation creates one instance and passes itself in.
 */
class PutMetadataAttributeValuesVariables internal constructor(private val mutation: PutMetadataAttributeValuesMutation) : Operation.Variables() {
    override fun valueMap(): Map<String, Any> = mapOf<String, Any>(
            "id" to mutation.id,
            "key" to mutation.key,
            "values" to mutation.values
    )

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
        writer.writeCustom("id", com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.CustomType.NXRN, mutation.id)
        writer.writeString("key", mutation.key)
        writer.writeList("values") { listItemWriter ->
            mutation.values.forEach { values ->
                listItemWriter.writeObject(values.marshaller())
            }
        }
    }

}
