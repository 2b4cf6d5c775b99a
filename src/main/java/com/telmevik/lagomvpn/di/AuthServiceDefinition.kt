/*
 * Builds the AuthApi Retrofit service for Koin on a copy of the shared OkHttpClient whose
 * authenticator is switched off, using the environment's base URL and the bound Json.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.auth.api.AuthApi
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.network.retrofit
import kotlinx.serialization.json.Json
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * newBuilder keeps the shared client's settings and interceptors, while Authenticator.NONE makes a
 * 401 come back to the caller with no retry.
 */
val AuthServiceDefinition: Scope.(ParametersHolder) -> Any = {
    val normalOkHttpClient = get<OkHttpClient>()
    val httpClientNoTokenRefresh = normalOkHttpClient.newBuilder()
        .authenticator(Authenticator.NONE)
        .build()
    retrofit(httpClientNoTokenRefresh, get<Environment>().baseUrl, get<Json>())
        .create(AuthApi::class.java)
}
