package com.jalrilio.openbleam.services.common.auth

import android.content.Context
import android.preference.PreferenceManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored access token as a Bearer header (issue 6 adds the refresh on 401).
 */
class HttpInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = PreferenceManager.getDefaultSharedPreferences(context).getString("accessToken", null)
            ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $accessToken").build())
    }
}
