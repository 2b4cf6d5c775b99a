package com.telmevik.lagomvpn.varioqub

/**
 * Input is trimmed and lowercased first. Empty, "all" or "default" enables all three methods. For
 * example, " Google, TG " gives {GOOGLE, TELEGRAM}.
 */
internal fun parseAuthorizationMethodsConfig(rawVariant: String): AuthorizationMethodsConfig {
    val normalizedVariant = rawVariant.trim().lowercase()
    val methods = when (normalizedVariant) {
        "enabled", "", "all", "default" -> linkedSetOf(
            AuthorizationMethod.EMAIL,
            AuthorizationMethod.GOOGLE,
            AuthorizationMethod.TELEGRAM,
        )
        "email_only", "only_email" -> linkedSetOf(AuthorizationMethod.EMAIL)
        else -> {
            // Splits on commas, semicolons, pipes or whitespace. Blank tokens, such as the one
            // before a leading separator, are dropped.
            val parsedMethods = normalizedVariant
                .split(Regex("[,;|\\s]+"))
                .filter { it.isNotBlank() }

            // An "all" token anywhere wins over the other tokens.
            if (parsedMethods.isEmpty() || parsedMethods.contains("all")) {
                linkedSetOf(
                    AuthorizationMethod.EMAIL,
                    AuthorizationMethod.GOOGLE,
                    AuthorizationMethod.TELEGRAM,
                )
            } else {
                parsedMethods
                    .mapNotNull { method ->
                        when (method) {
                            "email", "mail" -> AuthorizationMethod.EMAIL
                            "google" -> AuthorizationMethod.GOOGLE
                            "telegram", "tg" -> AuthorizationMethod.TELEGRAM
                            else -> null
                        }
                    }
                    .toCollection(linkedSetOf())
                    .ifEmpty {
                        // If only unknown tokens were given, all methods are enabled rather than
                        // none. "google,foo" still gives {GOOGLE}.
                        linkedSetOf(
                            AuthorizationMethod.EMAIL,
                            AuthorizationMethod.GOOGLE,
                            AuthorizationMethod.TELEGRAM,
                        )
                    }
            }
        }
    }

    // Set equality ignores order, so "mail" alone also forces the email-only layout.
    return AuthorizationMethodsConfig(
        enabledMethods = methods,
        forceEmailOnlyLayout = methods == setOf(AuthorizationMethod.EMAIL),
    )
}

/**
 * Follows the same rules as the authorization parser, with no email-only shortcut. "support" maps
 * to CHAT.
 */
internal fun parseSupportMethodsConfig(rawVariant: String): SupportMethodsConfig {
    val normalizedVariant = rawVariant.trim().lowercase()
    val methods = when (normalizedVariant) {
        "enabled", "", "all", "default" -> linkedSetOf(
            SupportMethod.EMAIL,
            SupportMethod.CHAT,
            SupportMethod.TELEGRAM,
        )
        else -> {
            val parsedMethods = normalizedVariant
                .split(Regex("[,;|\\s]+"))
                .filter { it.isNotBlank() }

            if (parsedMethods.isEmpty() || parsedMethods.contains("all")) {
                linkedSetOf(
                    SupportMethod.EMAIL,
                    SupportMethod.CHAT,
                    SupportMethod.TELEGRAM,
                )
            } else {
                parsedMethods
                    .mapNotNull { method ->
                        when (method) {
                            "email", "mail" -> SupportMethod.EMAIL
                            "chat", "support" -> SupportMethod.CHAT
                            "telegram", "tg" -> SupportMethod.TELEGRAM
                            else -> null
                        }
                    }
                    .toCollection(linkedSetOf())
                    .ifEmpty {
                        linkedSetOf(
                            SupportMethod.EMAIL,
                            SupportMethod.CHAT,
                            SupportMethod.TELEGRAM,
                        )
                    }
            }
        }
    }

    return SupportMethodsConfig(enabledMethods = methods)
}
