/*
 * Turns the current experiment assignments held in Experiments into yes/no checks, small tuples
 * and provider strings for the rest of the app, and can wait for the Varioqub device id. Every
 * private getter calls value() on its experiment each time it is read, so nothing is cached here
 * and each check reflects whatever value() returns at that moment. Most public checks compare that
 * value with one enum constant, test membership in a parsed method set, or read a field of the
 * variant. The Pair and Triple helpers bundle sibling checks in a fixed order. The authorization
 * and support checks add fallbacks so that at least one method always reports enabled.
 */
package com.telmevik.lagomvpn.varioqub

import com.yandex.varioqub.config.Varioqub
import kotlinx.coroutines.delay

object ExperimentManager {
    /**
     * Default wait between id checks, in milliseconds.
     */
    private const val VARIOQUB_ID_POLL_MS = 100L

    /**
     * Suspends and checks Varioqub.getId() once per interval, returning the first non-empty id.
     * There is no timeout, so it ends only by returning or by the caller's cancellation, which
     * delay observes. With the default 100 ms, an id that appears at 250 ms is returned on the
     * fourth check, at about 300 ms.
     */
    suspend fun awaitVarioqubDeviceId(pollIntervalMs: Long = VARIOQUB_ID_POLL_MS): String {
        while (true) {
            val id = Varioqub.getId()
            if (id.isNotEmpty()) {
                return id
            }
            delay(pollIntervalMs)
        }
    }

    /**
     * False only when payment_methods parsed to false, which happens when its raw value is exactly
     * "disabled".
     */
    fun isPaymentEnabled(): Boolean = Experiments.paymentMethods.value()

    private val paymentScenario: PaymentScenario
        get() = Experiments.payment.value()

    fun isCurrentPaymentScenario(): Boolean = paymentScenario == PaymentScenario.Current

    fun isAntiCrisisPaymentScenarioEnabled(): Boolean = paymentScenario == PaymentScenario.Scenario

    /**
     * Pair order is current scenario, then anti-crisis scenario; exactly one is true because
     * PaymentScenario has only these two constants.
     */
    fun getPaymentScenarioInfo(): Pair<Boolean, Boolean> = Pair(
        isCurrentPaymentScenario(),
        isAntiCrisisPaymentScenarioEnabled(),
    )

    fun isAdaptyPaywallEnabled(): Boolean = Experiments.adaptyPaywall.value()

    private val dataLimit: DataLimitCohort
        get() = Experiments.dataLimit.value()

    fun is40GBCohort(): Boolean = dataLimit == DataLimitCohort.Current

    fun is5GBCohort(): Boolean = dataLimit == DataLimitCohort.FiveGb

    fun is3DayTrial(): Boolean = dataLimit == DataLimitCohort.ThreeDayTrial

    /**
     * Triple order is is40GBCohort, is5GBCohort, is3DayTrial; at most one is true because all
     * three compare the same value.
     */
    fun getDataLimitCohortInfo(): Triple<Boolean, Boolean, Boolean> = Triple(
        is40GBCohort(),
        is5GBCohort(),
        is3DayTrial()
    )

    private val authPlace: AuthPlace
        get() = Experiments.authPlace.value()

    fun isDefaultCohort(): Boolean = authPlace == AuthPlace.Current

    fun isLoginCohort(): Boolean = authPlace == AuthPlace.OnboardSkip

    fun isMandatoryLoginCohort(): Boolean = authPlace == AuthPlace.OnboardUnskip

    /**
     * Triple order is default, skippable login, mandatory login; at most one is true.
     */
    fun getLoginCohortInfo(): Triple<Boolean, Boolean, Boolean> = Triple(
        isDefaultCohort(),
        isLoginCohort(),
        isMandatoryLoginCohort()
    )

    private val authFromTariff: AuthFromTariff
        get() = Experiments.authFromTariff.value()

    fun isDefaultFromTariffCohort(): Boolean = authFromTariff == AuthFromTariff.NoAuth

    fun isLoginFromTariffCohort(): Boolean = authFromTariff == AuthFromTariff.AuthRequired

    /**
     * Pair order is the no-auth cohort, then the auth-required cohort.
     */
    fun getLoginFromTariffCohortInfo(): Pair<Boolean, Boolean> = Pair(
        isDefaultFromTariffCohort(),
        isLoginFromTariffCohort()
    )

    private val authMethodsConfig: AuthorizationMethodsConfig
        get() = Experiments.authMethods.value()

    private val isEmailOnlyAuthorizationFallbackEnabled: Boolean
        get() = authMethodsConfig.forceEmailOnlyLayout

    fun isTelegramAuthorizationEnabled(): Boolean =
        authMethodsConfig.enabledMethods.contains(AuthorizationMethod.TELEGRAM)

    fun isGoogleAuthorizationEnabled(): Boolean =
        authMethodsConfig.enabledMethods.contains(AuthorizationMethod.GOOGLE)

    /**
     * Reads its own yandexAuth experiment, so the Yandex option ignores the parsed method set and
     * the email-only fallback.
     */
    fun isYandexAuthorizationEnabled(): Boolean = Experiments.yandexAuth.value() == YandexAuth.Yandex

    /**
     * Email counts as enabled when listed, or as a fallback when neither Telegram nor Google is,
     * so at least one of the three always reports enabled. For example, "google" alone gives false
     * here, while "tg,mail" gives true.
     */
    fun isEmailAuthorizationEnabled(): Boolean =
        authMethodsConfig.enabledMethods.contains(AuthorizationMethod.EMAIL) ||
            (!isTelegramAuthorizationEnabled() && !isGoogleAuthorizationEnabled())

    private val authLayout: AuthLayout
        get() = Experiments.authLayout.value()

    /**
     * A method set of exactly {EMAIL} forces this check to true and the other two layout checks to
     * false, whatever authorization_layout holds. Otherwise each layout check compares authLayout
     * with its own constant.
     */
    fun isCurrentAuthorizationLayout(): Boolean =
        isEmailOnlyAuthorizationFallbackEnabled || authLayout == AuthLayout.Current

    fun isSocialUpAuthorizationLayout(): Boolean =
        !isEmailOnlyAuthorizationFallbackEnabled && authLayout == AuthLayout.SocialUp

    fun isAllButtonsAuthorizationLayout(): Boolean =
        !isEmailOnlyAuthorizationFallbackEnabled && authLayout == AuthLayout.AllButtons

    private val onboardingPlacement: OnboardingPlacement
        get() = Experiments.onboardingPlacement.value()

    fun isOnboardingBeforeAuthCohort(): Boolean = onboardingPlacement == OnboardingPlacement.BeforeAuth

    fun isOnboardingAfterAuthCohort(): Boolean = onboardingPlacement == OnboardingPlacement.AfterAuth

    private val everydayPaywallTriggers: EverydayPaywallTriggers
        get() = Experiments.everydayPaywallTriggers.value()

    fun isPaywallTriggerOncePerDay(): Boolean =
        everydayPaywallTriggers == EverydayPaywallTriggers.OncePerDay

    fun isPaywallTriggerEverySession(): Boolean =
        everydayPaywallTriggers == EverydayPaywallTriggers.EverySession

    fun isPaywallTriggerEveryTwoSessions(): Boolean =
        everydayPaywallTriggers == EverydayPaywallTriggers.EveryTwoSessions

    /**
     * The label is the fixed prefix plus the variant's raw string, so changing a raw value also
     * changes this label.
     */
    fun getEverydayPaywallTriggersAbLabel(): String = "everyday_paywall_triggers_${everydayPaywallTriggers.raw}"

    private val limitedNewTariffs: LimitedNewTariffs
        get() = Experiments.limitedNewTariffs.value()

    fun getLimitedNewTariffsVariant(): LimitedNewTariffs = limitedNewTariffs

    /**
     * True for All, Year, Quarter and Month; only Current, which is also the registered fallback,
     * turns the offer off.
     */
    fun isLimitedNewTariffsOfferEnabled(): Boolean =
        limitedNewTariffs != LimitedNewTariffs.Current

    private val rateUsDesign: RateUsDesign
        get() = Experiments.rateUsDesign.value()

    fun isCurrentRateUsDesign(): Boolean = rateUsDesign == RateUsDesign.Current

    fun isBottomSheetRateUsDesign(): Boolean = rateUsDesign == RateUsDesign.BottomSheet

    fun isFullscreenRateUsDesign(): Boolean = rateUsDesign == RateUsDesign.Fullscreen

    /**
     * Nullable, and passed through unchanged from the selected Acquiring variant.
     */
    val acquiringProviderType: String?
        get() = Experiments.acquiring.value().provider

    private val purchase1Year: Purchase1Year
        get() = Experiments.purchase1Year.value()

    fun isYearWataPaymentEnabled(): Boolean = purchase1Year == Purchase1Year.Wata

    val yearPaymentProviderType: String?
        get() = purchase1Year.provider

    private val dayTrial: DayTrial
        get() = Experiments.dayTrial.value()

    fun isDayTrialCurrentCohort(): Boolean = dayTrial == DayTrial.Current

    fun isDayTrialOneDayCohort(): Boolean = dayTrial == DayTrial.OneDay

    private val rateUsTrigger: RateUsTrigger
        get() = Experiments.rateUsTrigger.value()

    fun isRateUsAfterFirstConnectCohort(): Boolean = rateUsTrigger == RateUsTrigger.AfterFirstConnect

    fun isRateUsAfterThirdConnectCohort(): Boolean = rateUsTrigger == RateUsTrigger.AfterThirdConnect

    fun isSummerPrizeActiveCohort(): Boolean = Experiments.summerPrize.value() == SummerPrize.Active

    private val whitelistAutoAccess: WhitelistAutoAccess
        get() = Experiments.whitelistAutoAccess.value()

    /**
     * Enabled for every variant but Default; WhitelistProWithContent is one of the enabled
     * variants and has its own check below.
     */
    fun isWhitelistAutoAccessEnabled(): Boolean = whitelistAutoAccess != WhitelistAutoAccess.Default

    fun isWhitelistProWithContent(): Boolean = whitelistAutoAccess == WhitelistAutoAccess.WhitelistProWithContent

    private val paywallButtonPlace: PaywallButtonPlace
        get() = Experiments.paywallButtonPlace.value()

    fun isPaywallButtonPlaceCurrent(): Boolean = paywallButtonPlace == PaywallButtonPlace.Current

    fun isPaywallButtonPlaceOld(): Boolean = paywallButtonPlace == PaywallButtonPlace.Old

    private val paywallButtonPosition: PaywallButtonPosition
        get() = Experiments.paywallButtonPosition.value()

    fun isButtonSticky(): Boolean = paywallButtonPosition == PaywallButtonPosition.Sticky

    fun isButtonBellowAll(): Boolean = paywallButtonPosition == PaywallButtonPosition.BelowAll

    private val weeklyTariff: WeeklyTariff
        get() = Experiments.weeklyTariff.value()

    /**
     * The price checks compare the variant's priceRub field rather than a constant, and
     * isWeeklyTariffSquare reads its isSquare field.
     */
    fun isWeeklyTariffEnabled(): Boolean = weeklyTariff != WeeklyTariff.None

    fun isWeeklyTariff99Rub(): Boolean = weeklyTariff.priceRub == 99

    fun isWeeklyTariff149Rub(): Boolean = weeklyTariff.priceRub == 149

    fun isWeeklyTariffSquare(): Boolean = weeklyTariff.isSquare

    private val supportMethodsConfig: SupportMethodsConfig
        get() = Experiments.supportMethods.value()

    fun isChatSupportEnabled(): Boolean =
        supportMethodsConfig.enabledMethods.contains(SupportMethod.CHAT)

    fun isTelegramSupportEnabled(): Boolean =
        supportMethodsConfig.enabledMethods.contains(SupportMethod.TELEGRAM)

    /**
     * Uses the same fallback as email authorization: email reports enabled when listed, or when
     * neither chat nor Telegram is, so at least one support channel always reports enabled.
     */
    fun isEmailSupportEnabled(): Boolean =
        supportMethodsConfig.enabledMethods.contains(SupportMethod.EMAIL) ||
            (!isChatSupportEnabled() && !isTelegramSupportEnabled())
}
