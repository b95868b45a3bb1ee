package com.jalrilio.openbleam.services.common.auth

import android.content.Context
import com.apollographql.apollo.internal.interceptor.ApolloServerInterceptor
import com.jalrilio.openbleam.graphql.mobile.openbleam.user.RefreshTokenMutation
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.common.event.ServiceRxBus
import com.jalrilio.openbleam.services.common.exception.HttpStatus
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Sends the stored access token as a Bearer header. When the server refuses it (401), renews the
 * tokens once with the refresh token and sends the request again; when that fails, publishes
 * [OnKeycloakLogoutEvent]. Calls refused while or after a refresh runs wait for it and are sent
 * again with its token.
 */
class HttpInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = TokenStorage.accessToken() ?: return chain.proceed(chain.request())
        val response = chain.proceed(authorized(chain.request(), accessToken))
        // The refresh call comes back through here: it must not wait for its own refresh.
        if (response.code != HttpStatus.Unauthorized.code || chain.request().header(
                ApolloServerInterceptor.HEADER_APOLLO_OPERATION_NAME) == RefreshTokenMutation.OPERATION_NAME.name()) {
            return response
        }
        // One refresh at a time: a call refused while or after another refresh runs waits for it
        // and is sent again with its token (a failed one signs out, which clears the tokens).
        synchronized(HttpInterceptor::class.java) {
            if (TokenStorage.accessToken() == accessToken) {
                val refreshToken = TokenStorage.refreshToken()
                val refreshed = refreshToken != null && try {
                    OpenBleamAuth.getInstance().refreshToken(refreshToken).blockingGet() != null
                } catch (e: RuntimeException) {
                    false
                }
                if (!refreshed) {
                    ServiceRxBus.publish(OnKeycloakLogoutEvent())
                }
            }
        }
        val renewed = TokenStorage.accessToken()
        if (renewed == null || renewed == accessToken) {
            return response
        }
        response.close()
        return chain.proceed(authorized(chain.request(), renewed))
    }

    private fun authorized(request: Request, accessToken: String): Request =
        request.newBuilder().header("Authorization", "Bearer $accessToken").build()
}
