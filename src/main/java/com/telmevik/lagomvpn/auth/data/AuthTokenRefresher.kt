/*
 * Supplies token-refresh calls through an AuthApi built on its own Retrofit instance and OkHttp
 * client. That client carries the dynamic base URL and device id interceptors, the given cookie
 * jar and any debug interceptors, so refresh requests share cookies and headers with the
 * components that own those objects. refreshTokenCall returns a Retrofit Call that has not run
 * yet, leaving the TokenRefresher caller to execute it.
 */
package com.telmevik.lagomvpn.auth.data

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.telmevik.lagomvpn.auth.api.AuthApi
import com.telmevik.lagomvpn.data.AccessToken
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.network.TokenRefresher
import com.telmevik.lagomvpn.network.interceptor.DeviceIdInterceptor
import com.telmevik.lagomvpn.network.interceptor.DynamicBaseUrlInterceptor
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.CookieJar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import util.debugging.DebuggingProvider

class AuthTokenRefresher(
    environment: Environment,
    cookieJar: CookieJar,
    deviceIdInterceptor: DeviceIdInterceptor,
    dynamicBaseUrlInterceptor: DynamicBaseUrlInterceptor,
    debuggingProvider: DebuggingProvider,
    json: Json,
) : TokenRefresher {
    /**
     * Interceptors run in the order they are added: base URL rewriting first, then the device id,
     * then the debug ones. The 35-second call timeout caps the whole call, while connect, write
     * and read each get 30 seconds.
     */
    private val authApi: AuthApi = Retrofit.Builder()
        .baseUrl(environment.baseUrl)
        .client(
            OkHttpClient.Builder()
                .addInterceptor(dynamicBaseUrlInterceptor)
                .cookieJar(cookieJar)
                .addInterceptor(deviceIdInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .callTimeout(35, TimeUnit.SECONDS)
                .apply {
                    debuggingProvider.getDebugInterceptors().forEach { interceptor ->
                        addInterceptor(interceptor)
                    }
                }
                .build()
        )
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(AuthApi::class.java)

    override fun refreshTokenCall(idempotencyKey: String): Call<AccessToken> {
        return authApi.refreshTokenCall(idempotencyKey)
    }
}
