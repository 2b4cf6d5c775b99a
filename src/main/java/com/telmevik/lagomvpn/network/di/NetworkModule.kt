/*
 * Koin module that registers the app's networking stack as singletons, each built once on first
 * request. Resolution runs in a chain: Environment supplies the base URL, provideOkHttpClient
 * assembles the client from the registered interceptors and cookie jar, provideRetrofit joins that
 * client with the shared Json, and provideBackgroundTaskApi builds its service from Retrofit.
 * DebuggingProvider, TokenRefresher, AuthEventBus and RemoteConfigFeature are not declared here,
 * so another loaded module must provide them or the first lookup throws.
 */
package com.telmevik.lagomvpn.network.di

import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.BuildConfig
import com.telmevik.lagomvpn.network.EnvironmentImpl
import com.telmevik.lagomvpn.network.TokenRefresher
import com.telmevik.lagomvpn.network.backgroundtask.BackgroundTaskApi
import com.telmevik.lagomvpn.network.interceptor.AcceptLanguageInterceptor
import com.telmevik.lagomvpn.network.interceptor.AccessTokenInterceptor
import com.telmevik.lagomvpn.network.interceptor.DeviceIdInterceptor
import com.telmevik.lagomvpn.network.interceptor.DynamicBaseUrlInterceptor
import com.telmevik.lagomvpn.network.okhttpClient
import com.telmevik.lagomvpn.network.retrofit
import com.telmevik.lagomvpn.remote_config.feature.RemoteConfigFeature
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import com.telmevik.lagomvpn.util.device_id.DeviceIdProviderImpl
import com.telmevik.lagomvpn.util.locale.LanguageProvider
import com.telmevik.lagomvpn.util.locale.LanguageProviderImpl
import com.telmevik.lagomvpn.util.network.CookieExtractor
import features.eventbus.AuthEventBus
import kotlinx.serialization.json.Json
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.create
import util.debugging.DebuggingProvider

val networkModule = module {
    singleOf(::DeviceIdProviderImpl) bind DeviceIdProvider::class
    singleOf(::LanguageProviderImpl) bind LanguageProvider::class
    // The bind registers one CookieExtractor instance under both its own type and CookieJar, so
    // every consumer shares the same cookie state.
    singleOf(::CookieExtractor) bind CookieJar::class

    singleOf(::DeviceIdInterceptor)
    singleOf(::AccessTokenInterceptor)
    singleOf(::AcceptLanguageInterceptor)
    singleOf(::DynamicBaseUrlInterceptor)
    singleOf(::TokenStorage)

    single<Environment> {
        // Named overrides win; otherwise the default endpoints are used
        val baseUrl = getOrNull<String>(named("baseUrl")) ?: "https://api.service.example/"
        val tgBotUrl = getOrNull<String>(named("tgBotUrl")) ?: "https://t.me/sample_service_bot"
        // Unlike the getOrNull lookups above, get throws if no RemoteConfigFeature is registered.
        val featuresEnvironment = get<RemoteConfigFeature>()
        EnvironmentImpl(featuresEnvironment, "and", BuildConfig.VERSION_NAME, baseUrl = baseUrl, tgBotUrl = tgBotUrl)
    }

    singleOf(::provideJson)

    singleOf(::provideOkHttpClient)
    singleOf(::provideRetrofit)
    singleOf(::provideBackgroundTaskApi)
}

/**
 * encodeDefaults writes properties even at their default values, explicitNulls = false leaves null
 * properties out of output, ignoreUnknownKeys skips extra server fields, and coerceInputValues
 * replaces invalid input, such as null for a non-null property, with the property's default.
 */
private fun provideJson(): Json {
    return Json {
        encodeDefaults = true
        explicitNulls = false
        ignoreUnknownKeys = true
        coerceInputValues = true
    }
}

private fun provideOkHttpClient(
    debuggingProvider: DebuggingProvider,
    deviceIdInterceptor: DeviceIdInterceptor,
    accessTokenInterceptor: AccessTokenInterceptor,
    acceptLanguageInterceptor: AcceptLanguageInterceptor,
    cookieExtractor: CookieExtractor,
    dynamicBaseUrlInterceptor: DynamicBaseUrlInterceptor,
    tokenRefresher: TokenRefresher,
    authEventBus: AuthEventBus,
): OkHttpClient {
    // The same CookieExtractor instance is passed both as the cookie jar and as the extractor.
    return okhttpClient(
        debuggingProvider = debuggingProvider,
        deviceIdInterceptor = deviceIdInterceptor,
        accessTokenInterceptor = accessTokenInterceptor,
        acceptLanguageInterceptor = acceptLanguageInterceptor,
        dynamicBaseUrlInterceptor = dynamicBaseUrlInterceptor,
        cookieJar = cookieExtractor,
        cookieExtractor = cookieExtractor,
        tokenRefresher = tokenRefresher,
        authEventBus = authEventBus,
    )
}

/**
 * The base URL is read once, when the Retrofit singleton is first built.
 */
private fun provideRetrofit(environment: Environment, okHttpClient: OkHttpClient, json: Json): Retrofit {
    return retrofit(
        okhttpClient = okHttpClient,
        baseUrl = environment.baseUrl,
        json = json,
    )
}

private fun provideBackgroundTaskApi(retrofit: Retrofit): BackgroundTaskApi {
    // The reified create extension derives the service interface from the type argument.
    return retrofit.create<BackgroundTaskApi>()
}
