/*
 * Adds a Ktor authentication provider that takes an API key from the Authorization header and
 * passes it to a validate function. Configuration supplies defaults: a Bearer scheme, header
 * parsing and a 401 challenge. validate must be set before any request arrives. api() builds the
 * provider, hooks an interceptor into its RequestAuthentication phase and registers it. A null
 * principal registers a challenge, while a non-null one is stored on the authentication context.
 */
package com.jalrilio.openbleam.features.dory.server

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.auth.Authentication
import io.ktor.auth.AuthenticationContext
import io.ktor.auth.AuthenticationFailedCause
import io.ktor.auth.AuthenticationPipeline
import io.ktor.auth.AuthenticationProvider
import io.ktor.auth.Principal
import io.ktor.auth.UnauthorizedResponse
import io.ktor.auth.parseAuthorizationHeader
import io.ktor.http.auth.HttpAuthHeader
import io.ktor.request.ApplicationRequest
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

/**
 * Answers an authentication challenge for the given scheme.
 */
typealias PipeLineChallengeFunction = suspend PipelineContext<*, ApplicationCall>.(String) -> Unit

class APIAuthenticationProvider(config: Configuration) : AuthenticationProvider(config) {
    internal val schemes: APIKeyAuthSchemes = config.schemes
    internal val authHeader: (ApplicationCall) -> HttpAuthHeader? = config.authHeader
    /**
     * Read once at construction, so calling validate on the configuration afterwards does not
     * reach this provider.
     */
    internal val authenticationFunction = config.authenticationFunction
    internal val challengeFunction: PipeLineChallengeFunction = config.challenge

    class Configuration internal constructor(name: String?) : AuthenticationProvider.Configuration(name) {
        internal val schemes: APIKeyAuthSchemes = APIKeyAuthSchemes("Bearer")

        /**
         * Without validate { }, the first authenticated request throws NotImplementedError.
         */
        internal var authenticationFunction: suspend ApplicationCall.(APIKeyCredential) -> Principal? = {
            throw NotImplementedError(
                "API auth validate function is not specified. Use api { validate { ... } } to fix."
            )
        }
            /**
             * Only validate() can replace the function.
             */
            private set
        internal val authHeader: (ApplicationCall) -> HttpAuthHeader? = { call ->
            call.request.parseAuthorizationHeaderOrNull()
        }
        /**
         * Responds 401 with a WWW-Authenticate header naming the scheme without parameters, e.g.
         * "Bearer".
         */
        internal val challenge: PipeLineChallengeFunction = { scheme ->
            call.respond(
                UnauthorizedResponse(HttpAuthHeader.Parameterized(scheme, mapOf()))
            )
        }

        fun validate(body: suspend ApplicationCall.(APIKeyCredential) -> Principal?) {
            authenticationFunction = body
        }
    }
}

/**
 * Identifies this provider's challenge among others registered on the same context.
 */
private val apiAuthenticationChallengeKey: Any = "APIKeyAuth"

internal fun Authentication.Configuration.api(
    name: String? = null,
    configure: APIAuthenticationProvider.Configuration.() -> Unit) {
    val provider = APIAuthenticationProvider(APIAuthenticationProvider.Configuration(name).apply(configure))
    provider.apply {
        // Captured into locals so the interceptor closure keeps the values fixed at registration.
        val schemes = schemes
        val authenticate = authenticationFunction
        pipeline.intercept(AuthenticationPipeline.RequestAuthentication) { context ->
            val call = this.context
            val authorizationHeader = authHeader(call)
            // "Bearer abc" yields "abc". A missing header, a parameterized header or another
            // scheme such as "Basic xyz" yields null, and the credential is still built and
            // validated with that null.
            val blob = authorizationHeader?.getBlob(schemes)
            val credentials = APIKeyCredential(blob)
            val principal = authenticate(call, credentials)
            // Failure only registers a challenge here; no response is sent yet.
            if (principal == null)
                context.apiKeyChallenge(AuthenticationFailedCause.InvalidCredentials, schemes, challengeFunction)

            if (principal != null) {
                context.principal(principal)
            }
        }
    }
    register(provider)
}

private fun HttpAuthHeader.getBlob(schemes: APIKeyAuthSchemes) =
    when (this) {
        is HttpAuthHeader.Single -> {
            if (schemes.contains(authScheme)) {
                blob
            } else null
        }
        else -> null
    }

/**
 * parseAuthorizationHeader throws IllegalArgumentException on malformed values, and mapping that
 * to null makes a bad header behave like a missing one.
 */
internal fun ApplicationRequest.parseAuthorizationHeaderOrNull() = try {
    parseAuthorizationHeader()
} catch (ignore: IllegalArgumentException) {
    null
}

private fun AuthenticationContext.apiKeyChallenge(
    cause: AuthenticationFailedCause,
    schemes: APIKeyAuthSchemes,
    challengeFunction: suspend PipelineContext<*, ApplicationCall>.(String) -> Unit) {
    // The lambda runs later, when Ktor processes challenges for a call left unauthenticated.
    challenge(apiAuthenticationChallengeKey, cause) {
        val defaultSchemeName = schemes.defaultScheme
        challengeFunction(this, defaultSchemeName)

        // Completes only when challengeFunction actually set a response status, so a challenge
        // that sent nothing stays incomplete.
        if (!it.completed && context.response.status() != null) {
            it.complete()
        }
    }
}
