/*
 * Turns a remote-config JSON string into a promo banner placement for one app version. parse first
 * reads the text as an object holding banners and auto-scroll settings, then as a bare array of
 * banners. Each banner DTO maps itself to the domain model, dropping banners that need a newer app
 * version. Start and end times go through one helper that accepts several ISO 8601 forms. The
 * lenient Json instance below is shared by both decoding attempts.
 */
package com.telmevik.lagomvpn.remote_config.data.parser

import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerConfig
import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerPlacementConfig
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

object PromoBannerJsonParser {

    /**
     * Unknown keys are skipped, and a null or invalid value for a field with a default takes that
     * default, so a single odd field does not fail the whole decode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        allowTrailingComma = true
        allowComments = true
    }

    fun parse(raw: String, appVersionCode: Long): Result<PromoBannerPlacementConfig> {
        val placement = runCatching {
            json.decodeFromString<PlacementDto>(raw).toDomain(appVersionCode)
        }
        if (placement.isSuccess) return placement

        val list = runCatching {
            val banners = json.decodeFromString<List<BannerDto>>(raw)
            PromoBannerPlacementConfig(
                banners = banners.mapNotNull { it.toDomain(appVersionCode) },
            )
        }
        if (list.isSuccess) return list

        // When both shapes fail, the caller gets the error from the object attempt, not from the
        // array attempt.
        return placement
    }

    /**
     * Formats are tried in order, and a successful parse returns at once from inside runCatching,
     * while a failure falls through to the next. Null, blank or unmatched text yields null.
     */
    private fun parseInstantMillis(value: String?, endOfDay: Boolean): Long? {
        val text = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        runCatching { return Instant.parse(text).toEpochMilli() } // ISO 8601 with Z offset
        runCatching { return OffsetDateTime.parse(text).toInstant().toEpochMilli() } // +03:00 etc.
        runCatching {
            // A date-only value is read at UTC midnight, not in the device's zone.
            val date = LocalDate.parse(text)
            val day = if (endOfDay) date.plusDays(1) else date
            return day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        }
        return null
    }

    @Serializable
    private data class BannerDto(
        val id: String? = null,
        val enabled: Boolean = false,
        val imageUrl: String? = null,
        val actionUrl: String? = null,
        val title: String? = null,
        val maxShows: Int? = null,
        val isDismissible: Boolean = false,
        val tariffIds: List<String> = emptyList(),
        val regions: List<String> = emptyList(),
        val startAt: String? = null,
        val endAt: String? = null,
        val reshowAfterDays: Int? = null,
        val minVersionCode: Long? = null,
    ) {
        fun toDomain(appVersionCode: Long): PromoBannerConfig? {
            // With minVersionCode 120, the banner is dropped for app version 119 and kept for 120.
            // With no minVersionCode, it is kept for every version.
            if (minVersionCode != null && appVersionCode < minVersionCode) return null
            // Blank strings and zero or negative counts become null, and blank entries are removed
            // from the lists.
            return PromoBannerConfig(
                isEnabled = enabled,
                imageUrl = imageUrl?.takeIf { it.isNotBlank() },
                actionUrl = actionUrl?.takeIf { it.isNotBlank() },
                title = title?.takeIf { it.isNotBlank() },
                maxShows = maxShows?.takeIf { it > 0 },
                isDismissible = isDismissible,
                tariffIds = tariffIds.filter { it.isNotBlank() },
                id = id?.takeIf { it.isNotBlank() },
                startAtMillis = parseInstantMillis(startAt, endOfDay = false),
                // A date-only endAt is inclusive: it maps to the start of the next UTC day.
                endAtMillis = parseInstantMillis(endAt, endOfDay = true),
                regions = regions.filter { it.isNotBlank() },
                reshowAfterDays = reshowAfterDays?.takeIf { it > 0 },
            )
        }
    }

    @Serializable
    private data class PlacementDto(
        val banners: List<BannerDto> = emptyList(),
        val autoScrollEnabled: Boolean = true,
        val autoScrollSeconds: Int = 3,
    ) {
        /**
         * An autoScrollSeconds of 0 or -5 is raised to 1.
         */
        fun toDomain(appVersionCode: Long): PromoBannerPlacementConfig {
            val parsed = banners.mapNotNull { it.toDomain(appVersionCode) }
            return PromoBannerPlacementConfig(
                banners = parsed,
                autoScrollEnabled = autoScrollEnabled,
                autoScrollSeconds = autoScrollSeconds.coerceAtLeast(1),
            )
        }
    }
}
