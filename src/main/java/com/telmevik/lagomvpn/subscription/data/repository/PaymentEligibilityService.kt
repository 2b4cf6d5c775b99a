/*
 * Retrofit endpoint that returns the raw Response, so callers can read status codes on non-2xx
 * replies.
 */
package com.telmevik.lagomvpn.subscription.data.repository

import com.telmevik.lagomvpn.subscription.data.model.PaymentEligibilityResponse
import retrofit2.Response
import retrofit2.http.GET

interface PaymentEligibilityService {
    @GET("/api/v1/payment-eligibilities")
    suspend fun getPaymentEligibility(): Response<PaymentEligibilityResponse>
}
