/*
 * Retrofit GET endpoint whose response body is decoded into a Banner.
 */
package com.telmevik.lagomvpn.promo.data

import retrofit2.http.GET

interface PromoService {
    @GET("/api/v1/marketing/personal-banner")
    suspend fun getBanner(): Banner
}
