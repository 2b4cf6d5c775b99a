/*
 * Turns a server title that starts with a known country or service name, written in any supported
 * language, into that name in the user's language, and keeps whatever follows the name. The
 * servers table lists, for each place, every spelling to recognise and one display name per
 * locale. At load time every spelling becomes an Alias, and the list is sorted longest first.
 * translate trims the title and takes the first alias that matches at a word boundary. It then
 * turns the locale tag into one of the eight supported tags and puts that locale's name in place
 * of the matched prefix.
 */
package com.telmevik.lagomvpn.ui.component

object ServerNameTranslator {
    /**
     * These tags are the only keys used in each translations map, and they are the only values
     * toSupportedLocale returns.
     */
    private const val LOCALE_RU = "ru-RU"
    private const val LOCALE_EN = "en-US"
    private const val LOCALE_FR = "fr-FR"
    private const val LOCALE_DE = "de-DE"
    private const val LOCALE_IT = "it-IT"
    private const val LOCALE_TR = "tr-TR"
    private const val LOCALE_ES = "es-ES"
    private const val LOCALE_PT_BR = "pt-BR"

    /**
     * Every spelling in names is recognised for every locale, so a French title can be shown in
     * German. Where two languages share a spelling, such as "Reino Unido", it appears once in
     * names.
     */
    private val servers = listOf(
        ServerEntry(
            key = "germany",
            names = listOf("Германия", "Germany", "Allemagne", "Deutschland", "Germania", "Almanya", "Alemania", "Alemanha"),
            translations = mapOf(
                LOCALE_RU to "Германия",
                LOCALE_EN to "Germany",
                LOCALE_FR to "Allemagne",
                LOCALE_DE to "Deutschland",
                LOCALE_IT to "Germania",
                LOCALE_TR to "Almanya",
                LOCALE_ES to "Alemania",
                LOCALE_PT_BR to "Alemanha"
            )
        ),
        ServerEntry(
            key = "sweden",
            names = listOf("Швеция", "Sweden", "Suède", "Schweden", "Svezia", "İsveç", "Suecia", "Suécia"),
            translations = mapOf(
                LOCALE_RU to "Швеция",
                LOCALE_EN to "Sweden",
                LOCALE_FR to "Suède",
                LOCALE_DE to "Schweden",
                LOCALE_IT to "Svezia",
                LOCALE_TR to "İsveç",
                LOCALE_ES to "Suecia",
                LOCALE_PT_BR to "Suécia"
            )
        ),
        ServerEntry(
            key = "united_kingdom",
            names = listOf(
                "Великобритания",
                "United Kingdom",
                "Royaume-Uni",
                "Vereinigtes Königreich",
                "Regno Unito",
                "Birleşik Krallık",
                "Reino Unido"
            ),
            translations = mapOf(
                LOCALE_RU to "Великобритания",
                LOCALE_EN to "United Kingdom",
                LOCALE_FR to "Royaume-Uni",
                LOCALE_DE to "Vereinigtes Königreich",
                LOCALE_IT to "Regno Unito",
                LOCALE_TR to "Birleşik Krallık",
                LOCALE_ES to "Reino Unido",
                LOCALE_PT_BR to "Reino Unido"
            )
        ),
        ServerEntry(
            key = "japan",
            names = listOf("Япония", "Japan", "Japon", "Giappone", "Japonya", "Japón", "Japão"),
            translations = mapOf(
                LOCALE_RU to "Япония",
                LOCALE_EN to "Japan",
                LOCALE_FR to "Japon",
                LOCALE_DE to "Japan",
                LOCALE_IT to "Giappone",
                LOCALE_TR to "Japonya",
                LOCALE_ES to "Japón",
                LOCALE_PT_BR to "Japão"
            )
        ),
        ServerEntry(
            key = "finland",
            names = listOf("Финляндия", "Finland", "Finlande", "Finnland", "Finlandia", "Finlandiya", "Finlândia"),
            translations = mapOf(
                LOCALE_RU to "Финляндия",
                LOCALE_EN to "Finland",
                LOCALE_FR to "Finlande",
                LOCALE_DE to "Finnland",
                LOCALE_IT to "Finlandia",
                LOCALE_TR to "Finlandiya",
                LOCALE_ES to "Finlandia",
                LOCALE_PT_BR to "Finlândia"
            )
        ),
        ServerEntry(
            key = "russia",
            names = listOf("Россия", "Russia", "Russie", "Russland", "Rusya", "Rusia", "Rússia"),
            translations = mapOf(
                LOCALE_RU to "Россия",
                LOCALE_EN to "Russia",
                LOCALE_FR to "Russie",
                LOCALE_DE to "Russland",
                LOCALE_IT to "Russia",
                LOCALE_TR to "Rusya",
                LOCALE_ES to "Rusia",
                LOCALE_PT_BR to "Rússia"
            )
        ),
        ServerEntry(
            key = "usa",
            names = listOf("США", "USA", "États-Unis", "Vereinigte Staaten", "Stati Uniti", "ABD", "Estados Unidos"),
            translations = mapOf(
                LOCALE_RU to "США",
                LOCALE_EN to "USA",
                LOCALE_FR to "États-Unis",
                LOCALE_DE to "Vereinigte Staaten",
                LOCALE_IT to "Stati Uniti",
                LOCALE_TR to "ABD",
                LOCALE_ES to "Estados Unidos",
                LOCALE_PT_BR to "Estados Unidos"
            )
        ),
        ServerEntry(
            key = "turkey",
            names = listOf("Турция", "Turkey", "Turquie", "Türkei", "Turchia", "Türkiye", "Turquía", "Turquia"),
            translations = mapOf(
                LOCALE_RU to "Турция",
                LOCALE_EN to "Turkey",
                LOCALE_FR to "Turquie",
                LOCALE_DE to "Türkei",
                LOCALE_IT to "Turchia",
                LOCALE_TR to "Türkiye",
                LOCALE_ES to "Turquía",
                LOCALE_PT_BR to "Turquia"
            )
        ),
        ServerEntry(
            key = "south_africa",
            names = listOf("Южная Африка", "ЮАР", "South Africa", "Afrique du Sud", "Südafrika", "Sud Africa", "Güney Afrika", "Sudáfrica", "África do Sul"),
            translations = mapOf(
                LOCALE_RU to "Южная Африка",
                LOCALE_EN to "South Africa",
                LOCALE_FR to "Afrique du Sud",
                LOCALE_DE to "Südafrika",
                LOCALE_IT to "Sud Africa",
                LOCALE_TR to "Güney Afrika",
                LOCALE_ES to "Sudáfrica",
                LOCALE_PT_BR to "África do Sul"
            )
        ),
        ServerEntry(
            key = "youtube_global",
            names = listOf(
                "YouTube (Глобальный)",
                "YouTube (Global)",
                "YouTube (Mondial)",
                "YouTube (Globale)",
                "YouTube (Küresel)"
            ),
            translations = mapOf(
                LOCALE_RU to "YouTube (Глобальный)",
                LOCALE_EN to "YouTube (Global)",
                LOCALE_FR to "YouTube (Mondial)",
                LOCALE_DE to "YouTube (Global)",
                LOCALE_IT to "YouTube (Globale)",
                LOCALE_TR to "YouTube (Küresel)",
                LOCALE_ES to "YouTube (Global)",
                LOCALE_PT_BR to "YouTube (Global)"
            )
        )
    )

    // Longest names first, so a longer alias wins over a shorter one sharing its prefix.
    private val aliases = servers
        .flatMap { entry -> entry.names.map { alias -> Alias(alias, entry) } }
        .sortedByDescending { it.name.length }

    /**
     * For example, translate(" germany-2 ", "de_DE") matches the alias "Germany" regardless of
     * case, keeps the suffix "-2" and returns "Deutschland-2". A title with no matching name comes
     * back exactly as given, untrimmed.
     */
    fun translate(rawTitle: String, localeTag: String): String {
        val trimmed = rawTitle.trim()
        // Because aliases is sorted longest first, the longest spelling that matches is chosen.
        val alias = aliases.firstOrNull { it.matches(trimmed) }
        if (alias != null) {
            val supported = toSupportedLocale(localeTag)
            // If an entry has no name for the resolved locale, the method goes on to return the
            // raw title unchanged.
            val translated = alias.entry.translations[supported]
            if (translated != null) {
                // Only the alias's length is cut off. The suffix keeps its own casing, while the
                // prefix is replaced whatever its casing was. The trimmed text is used here, so
                // surrounding whitespace is lost on a match.
                val remaining = trimmed.drop(alias.name.length)
                return translated + remaining
            }
        }

        return rawTitle
    }

    /**
     * Underscores become hyphens, so Android-style tags such as "pt_BR" are accepted. Only
     * Brazilian Portuguese is matched on the full tag; the other languages are matched on their
     * prefix. So "es-MX" gives es-ES, while "pt-PT" and "en-GB" fall through to en-US.
     */
    private fun toSupportedLocale(localeTag: String): String {
        val normalized = localeTag.replace('_', '-')
        return when {
            normalized.equals("pt-BR", ignoreCase = true) -> LOCALE_PT_BR
            normalized.startsWith("ru", ignoreCase = true) -> LOCALE_RU
            normalized.startsWith("fr", ignoreCase = true) -> LOCALE_FR
            normalized.startsWith("de", ignoreCase = true) -> LOCALE_DE
            normalized.startsWith("it", ignoreCase = true) -> LOCALE_IT
            normalized.startsWith("tr", ignoreCase = true) -> LOCALE_TR
            normalized.startsWith("es", ignoreCase = true) -> LOCALE_ES
            else -> LOCALE_EN
        }
    }

    /**
     * names holds the spellings to recognise, and translations maps a supported locale tag to the
     * display text.
     */
    private data class ServerEntry(
        val key: String,
        val names: List<String>,
        val translations: Map<String, String>
    )

    /**
     * Each alias pairs one spelling with its entry, so the single sorted alias list can lead back
     * to the entry's translations.
     */
    private data class Alias(
        val name: String,
        val entry: ServerEntry
    ) {
        /**
         * The name must be a case-insensitive prefix of the title. For example, "Japan #2" and
         * "japan" match "Japan", but "Japanese" does not.
         */
        fun matches(rawTitle: String): Boolean {
            if (!rawTitle.startsWith(name, ignoreCase = true)) return false
            val remaining = rawTitle.drop(name.length)
            // The character right after the name must not be a letter or digit, so a name is
            // matched only as a whole word.
            return remaining.isEmpty() || !remaining.first().isLetterOrDigit()
        }
    }
}
