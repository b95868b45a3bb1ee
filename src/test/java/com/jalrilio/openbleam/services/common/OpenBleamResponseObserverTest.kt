/*
 * Drives OpenBleamResponseObserver with canned HTTP answers from a local JDK HttpServer, through a
 * real Apollo client and Rx2Apollo. It checks how the observer maps a success, an HTTP status,
 * GraphQL error types and a lost connection to what the caller's Single receives. The server
 * handler reads status and body at request time, so each call answers with whatever those fields
 * held just before it. failure sets them, runs the mutation and returns the error the Single ended
 * with.
 */
package com.jalrilio.openbleam.services.common

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.rx2.Rx2Apollo
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.GenerateTokenToResetUserForgottenPasswordMutation as ResetPassword
import com.jalrilio.openbleam.services.common.exception.AccountDisabledException
import com.jalrilio.openbleam.services.common.exception.HttpStatus
import com.jalrilio.openbleam.services.common.exception.InvalidPasswordLengthException
import com.jalrilio.openbleam.services.common.exception.OpenBleamHttpException
import com.jalrilio.openbleam.services.common.exception.OpenBleamNetworkException
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException
import com.sun.net.httpserver.HttpServer
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

// in the Android host: OkHttp's failure path asks Kotlin for android.os.Build, which only loads there
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OpenBleamResponseObserverTest {

    private var status = 200
    private var body = ""
    /**
     * Port 0 lets the system pick a free port, and the client URL reads it back from
     * server.address after start.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/drarivex/user/graphql") { exchange ->
            val bytes = body.toByteArray()
            // The length is taken from the encoded bytes, not the string, so the header matches
            // what is written.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val client = ApolloClient.builder().serverUrl("http://127.0.0.1:${server.address.port}/drarivex/user/graphql").build()

    @After
    fun stop() = server.stop(0)

    /** As the services call the server: the answer reaches the Single through the observer. */
    private fun resetPassword(): Single<Boolean> = Single.create { emitter ->
        Rx2Apollo.from(client.mutate(ResetPassword("a@x.io"))).subscribe(
            object : OpenBleamResponseObserver<ResetPassword.Data, Boolean>(emitter, OpenBleamServicesException::class.java) {
                // Only the data path is handled here. Every failure is left to the observer's own
                // mapping onto the emitter.
                override fun onResponseSuccess(data: ResetPassword.Data?) {
                    emitter.onSuccess(data!!.generateTokenToResetUserForgottenPassword!!.success)
                }
            })
    }

    private fun failure(status: Int, body: String): Throwable {
        this.status = status
        this.body = body
        // A success is mapped to an AssertionError, so a call that wrongly succeeds still yields a
        // Throwable for the checks to reject. onErrorReturn turns the error into a value, so
        // blockingGet returns instead of throwing.
        return resetPassword().map<Throwable> { AssertionError("no error") }.onErrorReturn { it }.blockingGet()
    }

    /**
     * Builds a GraphQL answer with null data and one error whose extensions.type selects the
     * exception. extra is raw JSON inserted after type and must start with a comma.
     */
    private fun graphQlError(type: String, extra: String = "") =
        """{"data":null,"errors":[{"message":"refused","extensions":{"type":"$type"$extra}}]}"""

    @Test
    fun answersAndFailuresReachTheCaller() {
        status = 200
        body = """{"data":{"generateTokenToResetUserForgottenPassword":{"__typename":"SuccessPayload","success":true}}}"""
        assertTrue(resetPassword().blockingGet())

        // A 401 with an empty body becomes an OpenBleamHttpException carrying
        // HttpStatus.Unauthorized.
        val unauthorized = failure(401, "")
        assertEquals(HttpStatus.Unauthorized, (unauthorized as OpenBleamHttpException).httpStatus())

        assertTrue(failure(200, graphQlError("nx:error#account-disabled")) is AccountDisabledException)
        // The numeric extension values reach the exception as strings, for example minimumLength 8
        // read back as "8".
        val length = failure(200, graphQlError("nx:error#invalid-password-length", ""","minimumLength":8,"maximumLength":64,"passwordLength":3"""))
        assertEquals("8", (length as InvalidPasswordLengthException).minimumLength)
        val unknown = failure(200, graphQlError("nx:error#quota-exceeded"))
        // An unknown type falls back to the base class itself, compared by javaClass so a subclass
        // would fail, with the GraphQL message kept.
        assertEquals(OpenBleamServicesException::class.java, unknown.javaClass)
        assertEquals("refused", unknown.message)

        // With the server stopped, the request fails before any status or body is read, which
        // gives a network exception.
        server.stop(0)
        assertTrue(failure(200, "") is OpenBleamNetworkException)
    }
}
