package com.jalrilio.openbleam.features.dory.server

import io.ktor.application.ApplicationCall
import io.ktor.application.call
import io.ktor.auth.AuthenticationProvider
import io.ktor.auth.Principal
import io.ktor.auth.UnauthorizedResponse
import io.ktor.http.auth.HttpAuthHeader
import io.ktor.response.respond
import io.ktor.util.pipeline.PipelineContext

class APIAuthenticationProvider(config: Configuration) : AuthenticationProvider(config) {
    /**
     * Values are read from the configuration once, at construction, so a later validate call on it
     * is not seen here.
     */
    internal val schemes: APIKeyAuthSchemes = config.schemes
    internal val authHeader: (ApplicationCall) -> HttpAuthHeader? = config.authHeader
    internal val authenticationFunction = config.authenticationFunction
    internal val challengeFunction: PipeLineChallengeFunction = config.challenge

    class Configuration internal constructor(name: String?) : AuthenticationProvider.Configuration(name) {
        /**
         * Bearer is the only scheme set up.
         */
        internal val schemes: APIKeyAuthSchemes = APIKeyAuthSchemes("Bearer")

        /**
         * Until validate replaces it, authenticating throws NotImplementedError.
         */
        internal var authenticationFunction: suspend ApplicationCall.(APIKeyCredential) -> Principal? = {
            throw NotImplementedError(
                "API auth validate function is not specified. Use api { validate { ... } } to fix."
            )
        }
            /**
             * Only validate can replace the function.
             */
            private set
        internal val authHeader: (ApplicationCall) -> HttpAuthHeader? = { call ->
            call.request.parseAuthorizationHeaderOrNull()
        }
        /**
         * Answers 401 with a header naming the given scheme and no parameters.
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
