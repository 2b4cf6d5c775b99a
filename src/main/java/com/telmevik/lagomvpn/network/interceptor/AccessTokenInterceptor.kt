/*
 * OkHttp interceptor that attaches the stored access token as a bearer header.
 */
package com.telmevik.lagomvpn.network.interceptor

import com.telmevik.lagomvpn.data.TokenStorage
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds `Authorization: Bearer <access token>` while a token is stored; TokenAuthenticator reads
 * the same header back on a 401.
 */
class AccessTokenInterceptor(
    private val tokenStorage: TokenStorage,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is read on each request, so a refreshed token is used by the next call.
        val token = tokenStorage.getAccessToken()
        val request = chain.request()
        // A null or blank token sends the request unchanged.
        if (token.isNullOrBlank()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
