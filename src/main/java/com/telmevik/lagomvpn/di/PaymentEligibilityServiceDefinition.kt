/*
 * Creates the PaymentEligibilityService proxy from the shared Retrofit instance, so it uses that
 * instance's base URL, client and converters.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.subscription.data.repository.PaymentEligibilityService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

val PaymentEligibilityServiceDefinition: Scope.(ParametersHolder) -> Any = {
    get<Retrofit>().create(PaymentEligibilityService::class.java)
}
