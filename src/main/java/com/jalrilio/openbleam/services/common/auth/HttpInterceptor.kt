package com.jalrilio.openbleam.services.common.auth

import android.content.Context
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.common.event.ServiceRxBus
import com.jalrilio.openbleam.services.common.exception.HttpStatus
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sends the stored access token as a Bearer header. When the server refuses it (401), renews the
 * tokens once with the refresh token and sends the request again; when that fails, publishes
 * [OnKeycloakLogoutEvent].
 */
class HttpInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = TokenStorage.accessToken() ?: return chain.proceed(chain.request())
        val response = chain.proceed(authorized(chain.request(), accessToken))
        // The refresh call comes back through here: it must not refresh again.
        if (response.code != HttpStatus.Unauthorized.code || !refreshing.compareAndSet(false, true)) {
            return response
        }
        try {
            val refreshToken = TokenStorage.refreshToken()
            val refreshed = refreshToken != null && try {
                OpenBleamAuth.getInstance().refreshToken(refreshToken).blockingGet() != null
            } catch (e: RuntimeException) {
                false
            }
            if (!refreshed) {
                ServiceRxBus.publish(OnKeycloakLogoutEvent())
                return response
            }
        } finally {
            refreshing.set(false)
        }
        response.close()
        return chain.proceed(authorized(chain.request(), TokenStorage.accessToken()!!))
    }

    private fun authorized(request: Request, accessToken: String): Request =
        request.newBuilder().header("Authorization", "Bearer $accessToken").build()

    companion object {
        private val refreshing = AtomicBoolean()
    }
}
