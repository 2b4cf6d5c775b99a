/*
 * OkHttp interceptor that redirects requests to the host named in the remote config.
 */
package com.telmevik.lagomvpn.network.interceptor

import com.telmevik.lagomvpn.remote_config.feature.RemoteConfigFeature
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends each request to the scheme, host and port of the remote config `base_url`, when one is
 * set; the path stays. Without it, requests keep the Retrofit base URL.
 */
class DynamicBaseUrlInterceptor(
    private val remoteConfigFeature: RemoteConfigFeature,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // runBlocking waits for the config on the OkHttp thread; a missing or unparsable base_url
        // lets the request go through as it is.
        val base = runBlocking { remoteConfigFeature.getConfig() }.baseUrl?.toHttpUrlOrNull()
            ?: return chain.proceed(request)
        // Only the scheme, host and port change. The config URL's own path and query are ignored,
        // so the request path stays the same.
        val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
