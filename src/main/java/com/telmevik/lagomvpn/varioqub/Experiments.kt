/*
 * Declares each experiment flag with its default raw value and a parser that turns the raw string
 * into a typed value. It also parses the two list-valued flags into method sets. Each property of
 * Experiments registers itself into one list, in declaration order, and that list is exposed as
 * all. Enum-backed flags go through registerEnum, which maps raw strings to constants and falls
 * back to a given constant. The two config parsers normalize the text, accept keywords or
 * delimited method names, and never return an empty set.
 */
package com.telmevik.lagomvpn.varioqub

/**
 * Trims and lowercases the input. A blank string or enabled/all/default gives all three methods,
 * and email_only/only_email gives email alone. Any other input is split on commas, semicolons,
 * pipes or whitespace; tokens are mapped, unknown ones dropped, and duplicates merged in
 * first-seen order. For example, " TG, Mail " gives {TELEGRAM, EMAIL} and "tg google tg" gives
 * {TELEGRAM, GOOGLE}.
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
            val parsedMethods = normalizedVariant
                .split(Regex("[,;|\\s]+"))
                .filter { it.isNotBlank() }

            // This branch is reached for delimiter-only input such as ",;", which splits into
            // blanks only. An "all" token anywhere also overrides any named methods.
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
                        // When no token is recognized, as with "sms,push", the result falls back
                        // to all methods rather than an empty set.
                        linkedSetOf(
                            AuthorizationMethod.EMAIL,
                            AuthorizationMethod.GOOGLE,
                            AuthorizationMethod.TELEGRAM,
                        )
                    }
            }
        }
    }

    // Set equality ignores order, so only a result of email alone sets forceEmailOnlyLayout; this
    // comes from email_only or from input such as "mail,email".
    return AuthorizationMethodsConfig(
        enabledMethods = methods,
        forceEmailOnlyLayout = methods == setOf(AuthorizationMethod.EMAIL),
    )
}

/**
 * Applies the same normalization and fallbacks as parseAuthorizationMethodsConfig, with chat in
 * place of Google and "support" as an alias for chat. It has no email-only keyword, so
 * "email_only" stays one unknown token and yields all three methods.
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

object Experiments {

    /**
     * Must stay declared above every experiment property, because object initializers run top to
     * bottom and register would otherwise add to a list that is not yet assigned.
     */
    private val _registered = mutableListOf<Experiment<*>>()

    private fun <T> register(exp: Experiment<T>): Experiment<T> {
        _registered.add(exp)
        return exp
    }

    /**
     * Looks up constants by exact, case-sensitive raw string, so a string that is unknown or
     * differs only in case yields fallback. The default is fallback.raw, so the default parses
     * back to fallback unless two constants share that raw string; in that case associateBy keeps
     * the later constant.
     */
    private inline fun <reified V> registerEnum(flag: String, fallback: V): Experiment<V>
            where V : Enum<V>, V : Variant {
        val byRaw = enumValues<V>().associateBy { it.raw }
        return register(
            Experiment(
                flag = flag,
                default = fallback.raw,
                parser = { raw -> byRaw[raw] ?: fallback },
            )
        )
    }

    /** Все зарегистрированные эксперименты в порядке регистрации. */
    val all: List<Experiment<*>>
        get() = _registered

    /**
     * Declaration order here is the registration order seen in all.
     */
    val dataLimit = registerEnum("free_tarrifs", DataLimitCohort.Current)
    val authPlace = registerEnum("authorization_place", AuthPlace.OnboardUnskip)
    val authFromTariff = registerEnum("authorization_for_non-authorized", AuthFromTariff.AuthRequired)
    val authLayout = registerEnum("authorization_layout", AuthLayout.AllButtons)
    val yandexAuth = registerEnum("authorization_yandex", YandexAuth.Current)
    val onboardingPlacement = registerEnum("onboarding_placement", OnboardingPlacement.BeforeAuth)
    val rateUsDesign = registerEnum("rate_us_design", RateUsDesign.Fullscreen)
    val acquiring = registerEnum("acquiring", Acquiring.None)
    val dayTrial = registerEnum("day_trial", DayTrial.Current)
    val rateUsTrigger = registerEnum("rate_us_periods", RateUsTrigger.AfterFirstConnect)
    val summerPrize = registerEnum("gamification_02_suumer_prize", SummerPrize.Inactive)
    val whitelistAutoAccess =
        registerEnum("whitelist_motivation_for_subscription", WhitelistAutoAccess.Default)
    val paywallButtonPlace = registerEnum("paywall_button_place", PaywallButtonPlace.Current)
    val paywallButtonPosition = registerEnum("paywall_tarrifs", PaywallButtonPosition.Sticky)
    val everydayPaywallTriggers = registerEnum("everyday_paywall_triggers", EverydayPaywallTriggers.OncePerDay)
    val weeklyTariff = registerEnum("weekly_tarrif", WeeklyTariff.None)

    /**
     * `payment_methods`: "disabled" → выключено, всё остальное → включено.
     */
    val paymentMethods: Experiment<Boolean> = register(
        Experiment(
            flag = "payment_methods",
            default = "enabled",
            parser = { raw -> raw != "disabled" },
        )
    )

    val payment = registerEnum("payment", PaymentScenario.Current)
    val purchase1Year = registerEnum("purchase_1_year", Purchase1Year.Default)

    /**
     * `adapty`: "2_off" → выключено, всё остальное → включено (дефолт "1_on").
     */
    val adaptyPaywall: Experiment<Boolean> = register(
        Experiment(
            flag = "adapty",
            default = "1_on",
            parser = { raw -> raw != "2_off" },
        )
    )

    val limitedNewTariffs = registerEnum("limited_new_tarrifs", LimitedNewTariffs.Current)

    /**
     * The default "email,google,telegram" goes through the token branch and yields all three
     * methods in that order.
     */
    val authMethods: Experiment<AuthorizationMethodsConfig> = register(
        Experiment(
            flag = "authorization_methods",
            default = "email,google,telegram",
            parser = { raw -> parseAuthorizationMethodsConfig(raw) },
        )
    )

    /**
     * The default "all" matches the keyword branch, giving email, chat and Telegram.
     */
    val supportMethods: Experiment<SupportMethodsConfig> = register(
        Experiment(
            flag = "support_methods",
            default = "all",
            parser = { raw -> parseSupportMethodsConfig(raw) },
        )
    )
}
