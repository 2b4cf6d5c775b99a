/*
 * Bundles a package name, base plan id and purchase token into one kotlinx.serialization object
 * with snake_case JSON keys.
 */
package feature.payment.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding JSON that lacks any of the three keys fails.
 */
@Serializable
data class GoogleBillingVerifyRequest(
    @SerialName("package_name") val packageName: String,
    @SerialName("base_plan_id") val basePlanId: String,
    @SerialName("purchase_token") val purchaseToken: String
)
