/*
 * Creates the SocialLinksService proxy from the shared Retrofit instance and its base URL and
 * converters.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.main.data.SocialLinksService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

val SocialLinksServiceDefinition: Scope.(ParametersHolder) -> Any = {
    get<Retrofit>().create(SocialLinksService::class.java)
}
