/*
 * Serializable payment eligibility result; a missing reason decodes as null by default.
 */
package com.telmevik.lagomvpn.subscription.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PaymentEligibilityResponse(
    val eligible: Boolean,
    val reason: String? = null,
)
