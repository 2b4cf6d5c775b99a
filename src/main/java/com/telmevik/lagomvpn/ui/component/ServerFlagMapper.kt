/*
 * Turns a raw server remark into a display title and an optional flag asset path. A leading
 * two-letter regional-indicator flag is stripped along with the separators that follow it, and it
 * becomes a lowercase country code that names an SVG under the app's flags asset folder. The
 * remaining text goes to ServerNameTranslator with the locale tag.
 */
package com.telmevik.lagomvpn.ui.component

import java.util.Locale

internal object ServerFlagMapper {
    fun map(
        rawRemark: String,
        localeTag: String,
    ): ServerRemarkUi {
        val normalized = rawRemark.trim()
        // A blank or whitespace-only remark yields an empty title and no flag, and it skips the
        // translator.
        if (normalized.isEmpty()) {
            return ServerRemarkUi(title = "", flagAssetPath = null)
        }

        val leadingFlag = extractLeadingFlag(normalized)
        // If the remark was only a flag, stripping leaves nothing, so the trimmed remark is used
        // instead, with the emoji included.
        val withoutFlag = if (leadingFlag == null) {
            normalized
        } else {
            normalized.removePrefix(leadingFlag.emoji)
                .trimStart(' ', '_', '-', '•')
        }.ifEmpty { normalized }

        val displayName = ServerNameTranslator.translate(
            rawTitle = withoutFlag,
            localeTag = localeTag,
        )
        val flagAssetUrl = leadingFlag?.countryCode?.let { countryCode ->
            "file:///android_asset/flags/$countryCode.svg"
        }

        return ServerRemarkUi(
            title = displayName,
            flagAssetPath = flagAssetUrl,
        )
    }

    /**
     * Looks only at the first two code points, so a flag must open the string. Fewer than two code
     * points, or any non-indicator among them, returns null.
     */
    private fun extractLeadingFlag(value: String): LeadingFlag? {
        val codePoints = value.codePoints().iterator()
        if (!codePoints.hasNext()) return null

        val first = codePoints.nextInt()
        if (!codePoints.hasNext()) return null
        val second = codePoints.nextInt()

        if (!first.isRegionalIndicator() || !second.isRegionalIndicator()) {
            return null
        }

        val emoji = String(Character.toChars(first)) + String(Character.toChars(second))
        // Each regional indicator symbol maps to the ASCII letter at the same offset from 'A'.
        val countryCode = buildString {
            // For example, U+1F1F8 U+1F1EA gives offsets 18 and 4, which become 'S' and 'E' and
            // then "se".
            append((first - REGIONAL_INDICATOR_SYMBOL_LETTER_A + 'A'.code).toChar())
            append((second - REGIONAL_INDICATOR_SYMBOL_LETTER_A + 'A'.code).toChar())
        }.lowercase(Locale.ROOT)

        return LeadingFlag(
            emoji = emoji,
            countryCode = countryCode,
        )
    }

    private fun Int.isRegionalIndicator(): Boolean =
        this in REGIONAL_INDICATOR_SYMBOL_LETTER_A..REGIONAL_INDICATOR_SYMBOL_LETTER_Z

    private data class LeadingFlag(
        val emoji: String,
        val countryCode: String,
    )

    private const val REGIONAL_INDICATOR_SYMBOL_LETTER_A = 0x1F1E6
    private const val REGIONAL_INDICATOR_SYMBOL_LETTER_Z = 0x1F1FF
}
