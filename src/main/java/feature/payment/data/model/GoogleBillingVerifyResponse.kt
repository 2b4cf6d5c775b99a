/*
 * Decodes a verification reply with kotlinx.serialization into subscription and error fields,
 * mapping snake_case JSON keys through @SerialName.
 */
package feature.payment.data.model

import com.telmevik.lagomvpn.subscription.domain.Tariff
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, so a missing key decodes as false or null rather than failing;
 * errorCode and details stay raw JsonElement, so they accept any JSON shape.
 */
@Serializable
data class GoogleBillingVerifyResponse(
    val success: Boolean = false,

    @SerialName("subscription_id")
    val subscriptionId: String? = null,

    val tariff: Tariff? = null,

    @SerialName("expires_on")
    val expiresOn: String? = null,

    @SerialName("auto_renewing")
    val autoRenewing: Boolean? = null,

    @SerialName("error_code")
    val errorCode: JsonElement? = null,

    @SerialName("error_message")
    val errorMessage: String? = null,

    val details: JsonElement? = null
)
