/*
 * Koin definition that builds an AuthTokenRefresher from the environment, cookie jar, device-id
 * and dynamic base-URL interceptors, debugging provider and Json, all resolved from the current
 * scope.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.auth.data.AuthTokenRefresher
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.network.interceptor.DeviceIdInterceptor
import com.telmevik.lagomvpn.network.interceptor.DynamicBaseUrlInterceptor
import kotlinx.serialization.json.Json
import okhttp3.CookieJar
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import util.debugging.DebuggingProvider

/**
 * The arguments are positional, so their order must match the AuthTokenRefresher constructor, and
 * each get throws if Koin has no binding for its type.
 */
val AuthTokenRefresherDefinition: Scope.(ParametersHolder) -> Any = {
    AuthTokenRefresher(
        get<Environment>(),
        get<CookieJar>(),
        get<DeviceIdInterceptor>(),
        get<DynamicBaseUrlInterceptor>(),
        get<DebuggingProvider>(),
        get<Json>()
    )
}
