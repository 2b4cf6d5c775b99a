/*
 * Holds one promotional banner decoded with kotlinx.serialization, where @SerialName maps the
 * snake_case JSON keys onto camelCase properties.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so each key must be present for decoding to succeed unless the Json
 * configuration relaxes this. Only description, buttonText, buttonLink and frequency accept null,
 * and the timestamps stay unparsed strings.
 */
@Serializable
data class Banner(
    val name: String,
    val title: String,
    val description: String?,
    @SerialName("image_url") val imageUrl: String,
    @SerialName("button_text") val buttonText: String?,
    @SerialName("button_link") val buttonLink: String?,
    val placement: String,
    val frequency: Int?,
    val reach: Int,
    val priority: Int,
    @SerialName("is_active") val isActive: Boolean,
    val id: Int,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String
)
