/*
 * Builds the shared OkHttp client, with headers, timeouts, connection pooling and token-refresh
 * handling, and the Retrofit instances created from it. It also provides Koin helpers that
 * register Retrofit service interfaces as singletons. serviceOf takes the Retrofit already in the
 * graph, while authServiceOf derives a client with token refresh turned off. Both helpers need
 * OkHttpClient, Retrofit, Environment and Json definitions in the module graph.
 */
package com.telmevik.lagomvpn.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.network.interceptor.AcceptLanguageInterceptor
import com.telmevik.lagomvpn.network.interceptor.AccessTokenInterceptor
import com.telmevik.lagomvpn.network.interceptor.DeviceIdInterceptor
import com.telmevik.lagomvpn.network.interceptor.DynamicBaseUrlInterceptor
import com.telmevik.lagomvpn.util.network.CookieExtractor

import features.eventbus.AuthEventBus
import features.eventbus.LogoutReason

import java.util.concurrent.TimeUnit

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

import okhttp3.Authenticator
import okhttp3.ConnectionPool
import okhttp3.CookieJar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import org.koin.core.module.Module

import retrofit2.Retrofit

import util.debugging.DebuggingProvider

fun OkHttpClient.Builder.addDebugInterceptors(
    debuggingProvider: DebuggingProvider
): OkHttpClient.Builder {
    // Added after the other interceptors, so debug interceptors see requests after the headers set
    // by earlier ones.
    debuggingProvider.getDebugInterceptors().forEach { interceptor ->
        addInterceptor(interceptor)
    }
    return this
}

fun okhttpClient(
    debuggingProvider: DebuggingProvider,
    deviceIdInterceptor: DeviceIdInterceptor,
    accessTokenInterceptor: AccessTokenInterceptor,
    acceptLanguageInterceptor: AcceptLanguageInterceptor,
    dynamicBaseUrlInterceptor: DynamicBaseUrlInterceptor? = null,
    cookieJar: CookieJar,
    cookieExtractor: CookieExtractor,
    tokenRefresher: TokenRefresher,
    authEventBus: AuthEventBus,
): OkHttpClient {
    return OkHttpClient.Builder()
        .apply {
            // Added first, so any URL rewrite happens before the other interceptors run; a null
            // argument skips it.
            dynamicBaseUrlInterceptor?.let { addInterceptor(it) }
        }
        .cookieJar(cookieJar)
        .addInterceptor(deviceIdInterceptor)
        .addInterceptor(accessTokenInterceptor)
        .addInterceptor(acceptLanguageInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .callTimeout(35, TimeUnit.SECONDS)
        .connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
        .authenticator(
            TokenAuthenticator(
                cookieExtractor = cookieExtractor,
                tokenRefresher = tokenRefresher,
            ) {
                // Callback handed to TokenAuthenticator; when invoked, it broadcasts a logout with
                // reason TokenExpired.
                authEventBus.notifyLoggedOut(LogoutReason.TokenExpired)
            },
        )
        .addDebugInterceptors(debuggingProvider)
        .build()
}

/**
 * reified lets T::class.java reach Retrofit.create; the service is built once, on first lookup.
 */
inline fun <reified T> Module.serviceOf() {
    single<T> {
        val retrofit = get<Retrofit>()
        retrofit.create(T::class.java)
    }
}

@OptIn(ExperimentalSerializationApi::class)
fun retrofit(okhttpClient: OkHttpClient, baseUrl: String, json: Json): Retrofit {
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okhttpClient)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
}

inline fun <reified T> Module.authServiceOf() {
    single<T> {
        val baseOkHttpClient: OkHttpClient = get<OkHttpClient>()
        val environment: Environment = get<Environment>()
        val json: Json = get<Json>()
        // newBuilder shares the pool and interceptors of the base client, but Authenticator.NONE
        // returns a 401 to the caller instead of starting a token refresh.
        val retrofit = retrofit(
            okhttpClient = baseOkHttpClient
                .newBuilder()
                .authenticator(Authenticator.NONE)
                .build(),
            baseUrl = environment.baseUrl,
            json = json,
        )
        retrofit.create(T::class.java)
    }
}
