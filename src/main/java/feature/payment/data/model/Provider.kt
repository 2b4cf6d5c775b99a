/*
 * Models for the backend's list of payment providers, decoded with kotlinx.serialization.
 */
package feature.payment.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A payment provider from GET /api/v1/providers/; providerType is what payments/init and the
 * payment route take.
 */
@Serializable
data class Provider(
    @SerialName("provider_type") val providerType: String,
    @SerialName("is_active") val isActive: Boolean = true,
)

/**
 * A body without a providers key decodes to an empty list.
 */
@Serializable
data class ProvidersResponse(
    val providers: List<Provider> = emptyList(),
)
