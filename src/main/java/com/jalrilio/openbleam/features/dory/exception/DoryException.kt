/*
 * Base error carrying a numeric code; each instance gets a random UUID, packed with message and
 * code into errorDescription at construction.
 */
package com.jalrilio.openbleam.features.dory.exception

import java.util.UUID

open class DoryException(
    override val message: String,
    private val code: Int
) : Throwable(message) {

    private val id: UUID = UUID.randomUUID()
    val errorDescription = Message(
        id.toString(),
        message,
        code
    )

    class Message(
        private val id: String,
        private val message: String,
        private val code: Int
    )
}
