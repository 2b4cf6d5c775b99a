/*
 * OkHttp interceptor that sets the Accept-Language header on every outgoing request.
 */
package com.telmevik.lagomvpn.network.interceptor

import com.telmevik.lagomvpn.util.locale.LanguageProvider
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the backend the app language, read on every request so a language switch applies at once.
 */
class AcceptLanguageInterceptor(
    private val languageProvider: LanguageProvider,
) : Interceptor {
    /**
     * header replaces any Accept-Language already on the request instead of adding a second one.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder()
            .header("Accept-Language", languageProvider.getLanguageCode())
            .build()
    )
}
