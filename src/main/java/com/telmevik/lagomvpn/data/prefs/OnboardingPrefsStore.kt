/*
 * Keeps onboarding, rating, billing-sheet, offer and payment-state values in a Preferences
 * DataStore, and imports a fixed set of keys from an older SharedPreferences file on first access.
 * OnboardingPrefsStore reads every stored value once, blocking, when it is constructed and mirrors
 * each value in a volatile field, so the getters answer synchronously. Each suspend setter writes
 * through dataStore.edit first and only then updates its field, so a failed write leaves the
 * cached value unchanged. Absent values use sentinels (-1 for counters, 0L for times) that the
 * getters turn into null.
 */
package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * DataStore-backed storage for lightweight onboarding preferences (rating dialog, opens counter).
 */

private val Context.onboardingPrefsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "onboarding_prefs",
    produceMigrations = { context ->
        listOf(SharedPreferencesMigration(
            context,
            "lagom_app.prefs",
            // Only these keys are migrated from SharedPreferences.
            setOf(
                "KEY_OPENS",
                "KEY_RATING_SHOWN",
                "KEY_RATE_US_PENDING_FROM_OPEN_COUNT",
                "KEY_SUCCESSFUL_VPN_CONNECTIONS_COUNT",
                "KEY_LAST_BILLING_SHOWN",
                "POST_LOGIN_MONTH_BOTTOM_SHEET_SHOWN",
                "KEY_BILLING_OPENED_BY_USER",
                "KEY_LAST_ONE_DAY_OFFER_SHOWN",
                "KEY_LAST_LIMITED_NEW_TARIFFS_OFFER_SHOWN",
                "KEY_WAS_PRO_ON_LAST_SYNC",
                "KEY_PAYMENT_RENEWAL_EXPLAINER_DISMISSED",
            ),
        ))
    },
)

/**
 * Хранилище флагов онбординга и аналитических состояний.
 *
 * Использует [DataStore]; значения дополнительно кэшируются в памяти.
 */
class OnboardingPrefsStore(context: Context) {

    // The preferencesDataStore delegate hands back one DataStore per file name, and DataStore runs
    // the SharedPreferences migration before the first read of data completes.
    private val dataStore: DataStore<Preferences> = context.onboardingPrefsDataStore

    // Внутреннее состояние (кэш)
    @Volatile private var _opensCount: Int = 0
    @Volatile private var _successfulVpnConnectionsCount: Int = 0
    @Volatile private var _wasRatingShown: Boolean = false
    // -1 means no Rate Us prompt is scheduled; any other value is the opens count passed to
    // scheduleRateUsForNextSession.
    @Volatile private var _rateUsPendingFromOpenCount: Int = RATE_US_NOT_SCHEDULED
    // 0L means never shown, and the nullable getter maps it to null.
    @Volatile private var _lastBillingSheetShownTime: Long = 0L
    // Holds the opens count captured by markBillingSheetShown, or -1 before the first show.
    @Volatile private var _lastBillingSheetShownOpensCount: Int = BILLING_NEVER_SHOWN_OPENS
    @Volatile private var _monthBottomSheetPersisted: Boolean = false
    @Volatile private var _billingOpenedByUser: Boolean = false
    @Volatile private var _lastOneDayOfferShownTime: Long = 0L
    @Volatile private var _lastLimitedNewTariffsOfferShownTime: Long = 0L
    @Volatile private var _wasProOnLastSync: Boolean = false
    @Volatile private var _raffleIntroShown: Boolean = false
    @Volatile private var _onboardingPaywallShown: Boolean = false
    // Written at most once, by maybeSetPaywallTriggerBaseline; it stays -1 until both the rating
    // dialog and the month bottom sheet are marked shown.
    @Volatile private var _paywallTriggerBaselineOpens: Int = BASELINE_NOT_SET
    @Volatile private var _paymentRenewalExplainerDismissed: Boolean = false
    // Restored from the stored enum name, defaulting to NONE.
    @Volatile private var _paymentInProgress: PaymentInProgressType = PaymentInProgressType.NONE

    // The blocking load makes every getter a plain field read from the moment the constructor
    // returns. It holds the constructing thread until the file, and any pending migration, has
    // been read.
    init {
        // Предзагрузка состояния из DataStore при создании стора (синхронно на IO).
        runBlocking(Dispatchers.IO) {
            // first() takes a single snapshot. After that the fields are refreshed only by this
            // class's own setters, not by other writes to the same DataStore.
            val prefs = dataStore.data.first()
            // Missing keys fall back to the same defaults the field initializers use, so an empty
            // file and a fresh instance read alike.
            _opensCount = prefs[KEY_OPENS] ?: 0
            _successfulVpnConnectionsCount = prefs[KEY_SUCCESSFUL_VPN_CONNECTIONS] ?: 0
            _wasRatingShown = prefs[KEY_RATING_SHOWN] ?: false
            _rateUsPendingFromOpenCount = prefs[KEY_RATE_US_PENDING] ?: RATE_US_NOT_SCHEDULED
            _lastBillingSheetShownTime = prefs[KEY_LAST_BILLING_SHOWN] ?: 0L
            _lastBillingSheetShownOpensCount = prefs[KEY_LAST_BILLING_SHOWN_OPENS] ?: BILLING_NEVER_SHOWN_OPENS
            _monthBottomSheetPersisted = prefs[KEY_MONTH_BOTTOM_SHEET_SHOWN] ?: false
            _billingOpenedByUser = prefs[KEY_BILLING_OPENED_BY_USER] ?: false
            _lastOneDayOfferShownTime = prefs[KEY_LAST_ONE_DAY_OFFER_SHOWN] ?: 0L
            _lastLimitedNewTariffsOfferShownTime = prefs[KEY_LAST_LIMITED_NEW_TARIFFS_OFFER_SHOWN] ?: 0L
            _wasProOnLastSync = prefs[KEY_WAS_PRO_ON_LAST_SYNC] ?: false
            _raffleIntroShown = prefs[KEY_RAFFLE_INTRO_SHOWN] ?: false
            _onboardingPaywallShown = prefs[KEY_ONBOARDING_PAYWALL_SHOWN] ?: false
            _paywallTriggerBaselineOpens = prefs[KEY_PAYWALL_TRIGGER_BASELINE_OPENS] ?: BASELINE_NOT_SET
            _paymentRenewalExplainerDismissed = prefs[KEY_PAYMENT_RENEWAL_EXPLAINER_DISMISSED] ?: false
            // A stored name that matches no enum constant makes valueOf throw. runCatching turns
            // that into null, so the state falls back to NONE; for example, a stored "FOO" loads
            // as NONE.
            _paymentInProgress = prefs[KEY_PAYMENT_IN_PROGRESS]
                ?.let { runCatching { PaymentInProgressType.valueOf(it) }.getOrNull() }
                ?: PaymentInProgressType.NONE
        }
    }

    // The companion is internal so the top-level MutablePreferences helpers in this package can
    // use the same keys.
    internal companion object {
        /** Маркер отсутствия запланированного Rate US. */
        const val RATE_US_NOT_SCHEDULED = -1

        /** Маркер отсутствия baseline-значения счетчика запуска. */
        const val BASELINE_NOT_SET = -1

        /** Маркер отсутствия показов billing-sheet. */
        const val BILLING_NEVER_SHOWN_OPENS = -1

        // Ключи для Preferences
        val KEY_OPENS = intPreferencesKey("KEY_OPENS")
        /**
         * The stored name ends in _COUNT, which matches the legacy key in the migration set, so
         * the migrated value is found under this key.
         */
        val KEY_SUCCESSFUL_VPN_CONNECTIONS = intPreferencesKey("KEY_SUCCESSFUL_VPN_CONNECTIONS_COUNT")
        val KEY_RATING_SHOWN = booleanPreferencesKey("KEY_RATING_SHOWN")
        val KEY_RATE_US_PENDING = intPreferencesKey("KEY_RATE_US_PENDING_FROM_OPEN_COUNT")
        val KEY_LAST_BILLING_SHOWN = longPreferencesKey("KEY_LAST_BILLING_SHOWN")
        val KEY_LAST_BILLING_SHOWN_OPENS = intPreferencesKey("KEY_LAST_BILLING_SHOWN_OPENS_COUNT")
        val KEY_MONTH_BOTTOM_SHEET_SHOWN = booleanPreferencesKey("POST_LOGIN_MONTH_BOTTOM_SHEET_SHOWN")
        val KEY_BILLING_OPENED_BY_USER = booleanPreferencesKey("KEY_BILLING_OPENED_BY_USER")
        val KEY_LAST_ONE_DAY_OFFER_SHOWN = longPreferencesKey("KEY_LAST_ONE_DAY_OFFER_SHOWN")
        val KEY_LAST_LIMITED_NEW_TARIFFS_OFFER_SHOWN = longPreferencesKey("KEY_LAST_LIMITED_NEW_TARIFFS_OFFER_SHOWN")
        val KEY_WAS_PRO_ON_LAST_SYNC = booleanPreferencesKey("KEY_WAS_PRO_ON_LAST_SYNC")
        val KEY_RAFFLE_INTRO_SHOWN = booleanPreferencesKey("KEY_RAFFLE_INTRO_SHOWN")
        val KEY_ONBOARDING_PAYWALL_SHOWN = booleanPreferencesKey("KEY_ONBOARDING_PAYWALL_SHOWN")
        val KEY_PAYWALL_TRIGGER_BASELINE_OPENS = intPreferencesKey("KEY_PAYWALL_TRIGGER_BASELINE_OPENS")
        val KEY_PAYMENT_RENEWAL_EXPLAINER_DISMISSED =
            androidx.datastore.preferences.core.booleanPreferencesKey("KEY_PAYMENT_RENEWAL_EXPLAINER_DISMISSED")
        val KEY_PAYMENT_IN_PROGRESS =
            androidx.datastore.preferences.core.stringPreferencesKey("KEY_PAYMENT_IN_PROGRESS")
    }

    val opensCount: Int get() = _opensCount
    val successfulVpnConnectionsCount: Int get() = _successfulVpnConnectionsCount
    val wasRatingShown: Boolean get() = _wasRatingShown
    
    // Returns null while nothing is scheduled. A caller that passes -1 to
    // scheduleRateUsForNextSession also reads back null.
    val rateUsPendingFromOpenCount: Int?
        get() = _rateUsPendingFromOpenCount.takeIf { it != RATE_US_NOT_SCHEDULED }

    // 0L stands for never shown, so a timestamp of exactly 0 would read as null.
    val lastBillingSheetShownTime: Long?
        get() = _lastBillingSheetShownTime.takeIf { it != 0L }

    /**
     * Значение [opensCount] на момент последнего показа billing-sheet; `null`, если он ещё не показывался.
     */
    val lastBillingSheetShownOpensCount: Int?
        get() = _lastBillingSheetShownOpensCount.takeIf { it != BILLING_NEVER_SHOWN_OPENS }

    val monthBottomSheetPersisted: Boolean get() = _monthBottomSheetPersisted

    /**
     * Флаг: billing открыт пользователем.
     */
    val billingOpenedByUser: Boolean get() = _billingOpenedByUser

    val raffleIntroShown: Boolean get() = _raffleIntroShown

    /**
     * Флаг показа онбординг-пейвола; значение пишется через [markOnboardingPaywallShown].
     */
    val onboardingPaywallShown: Boolean get() = _onboardingPaywallShown

    /**
     * Baseline значение opensCount, зафиксированное после показа и рейтинга, и month bottom sheet.
     * Если `null`, baseline ещё не зафиксирован.
     */
    val paywallTriggerBaselineOpens: Int?
        get() = _paywallTriggerBaselineOpens.takeIf { it != BASELINE_NOT_SET }

    /** Время последнего показа one-day offer. */
    val lastOneDayOfferShownTime: Long? get() = _lastOneDayOfferShownTime.takeIf { it != 0L }

    /** Время последнего показа limited new tariffs offer. */
    val lastLimitedNewTariffsOfferShownTime: Long? get() = _lastLimitedNewTariffsOfferShownTime.takeIf { it != 0L }

    /** Snapshot: был ли Pro при последнем синке подписки. */
    val wasProOnLastSync: Boolean get() = _wasProOnLastSync

    /**
     * Флаг: объяснение продления оплаты закрыто пользователем.
     */
    val paymentRenewalExplainerDismissed: Boolean get() = _paymentRenewalExplainerDismissed

    /**
     * Тип оплаты, находящейся в процессе (см. [PaymentInProgressType]).
     * [PaymentInProgressType.NONE] — ничего не в процессе.
     */
    val paymentInProgress: PaymentInProgressType get() = _paymentInProgress

    // --- Методы записи ---
    // Все методы: обновляют Preferences DataStore, затем обновляют внутреннее состояние.

    suspend fun incrementOpensCount(): Int {
        // The next value comes from the cache, not from the stored preferences. For example,
        // cached 4 writes 5 and returns 5; if edit throws, the cache stays at 4.
        val next = _opensCount + 1
        dataStore.edit { it[KEY_OPENS] = next }
        _opensCount = next
        return next
    }

    // Uses the same write-then-cache order as incrementOpensCount and returns the new total.
    suspend fun incrementSuccessfulVpnConnections(): Int {
        val next = _successfulVpnConnectionsCount + 1
        dataStore.edit { it[KEY_SUCCESSFUL_VPN_CONNECTIONS] = next }
        _successfulVpnConnectionsCount = next
        return next
    }

    suspend fun markRatingDialogShown() {
        dataStore.edit { it[KEY_RATING_SHOWN] = true }
        _wasRatingShown = true
        // This runs after the flag is cached because maybeSetPaywallTriggerBaseline reads
        // _wasRatingShown.
        maybeSetPaywallTriggerBaseline()
    }

    suspend fun scheduleRateUsForNextSession(currentOpensCount: Int) {
        // The caller's count is stored as-is, so passing -1 has the same effect as
        // clearRateUsSchedule.
        dataStore.edit { it[KEY_RATE_US_PENDING] = currentOpensCount }
        _rateUsPendingFromOpenCount = currentOpensCount
    }

    suspend fun clearRateUsSchedule() {
        dataStore.edit { it[KEY_RATE_US_PENDING] = RATE_US_NOT_SCHEDULED }
        _rateUsPendingFromOpenCount = RATE_US_NOT_SCHEDULED
    }

    suspend fun markBillingSheetShown() {
        val now = System.currentTimeMillis()
        // Time and opens are captured once so the stored pair and the cached pair match.
        val opens = _opensCount
        // Both keys go in one edit, so they are committed together or not at all.
        dataStore.edit {
            it[KEY_LAST_BILLING_SHOWN] = now
            it[KEY_LAST_BILLING_SHOWN_OPENS] = opens
        }
        _lastBillingSheetShownTime = now
        _lastBillingSheetShownOpensCount = opens
    }

    suspend fun markMonthBottomSheetShown() {
        dataStore.edit { it[KEY_MONTH_BOTTOM_SHEET_SHOWN] = true }
        _monthBottomSheetPersisted = true
        // As in markRatingDialogShown, the field is set first. The order between these two mark
        // methods does not matter, because whichever runs second fixes the baseline.
        maybeSetPaywallTriggerBaseline()
    }

    suspend fun clearMonthBottomSheetShown() {
        // Clears only the flag; a baseline that is already fixed stays as it is.
        dataStore.edit { it[KEY_MONTH_BOTTOM_SHEET_SHOWN] = false }
        _monthBottomSheetPersisted = false
    }

    /**
     * Фиксирует baseline значение [opensCount], если оно ещё не установлено
     * и уже показаны и month bottom sheet, и рейтинг.
     */
    private suspend fun maybeSetPaywallTriggerBaseline() {
        // Once the baseline is set, this method never overwrites it.
        if (_paywallTriggerBaselineOpens != BASELINE_NOT_SET) return
        // Example: the rating is marked at opens 5 and the month sheet at opens 8. The first call
        // returns here, and the second stores 8.
        if (!_monthBottomSheetPersisted || !_wasRatingShown) return
        dataStore.edit { it[KEY_PAYWALL_TRIGGER_BASELINE_OPENS] = _opensCount }
        _paywallTriggerBaselineOpens = _opensCount
    }

    suspend fun markBillingOpenedByUser() {
        dataStore.edit { it[KEY_BILLING_OPENED_BY_USER] = true }
        _billingOpenedByUser = true
    }

    suspend fun resetBillingOpenedFlag() {
        dataStore.edit { it[KEY_BILLING_OPENED_BY_USER] = false }
        _billingOpenedByUser = false
    }

    suspend fun markOneDayOfferShown() {
        val now = System.currentTimeMillis()
        dataStore.edit {
            it[KEY_LAST_ONE_DAY_OFFER_SHOWN] = now
        }
        _lastOneDayOfferShownTime = now
        _billingOpenedByUser = false
    }

    suspend fun markLimitedNewTariffsOfferShown() {
        val now = System.currentTimeMillis()
        dataStore.edit {
            it[KEY_LAST_LIMITED_NEW_TARIFFS_OFFER_SHOWN] = now
        }
        _lastLimitedNewTariffsOfferShownTime = now
    }

    suspend fun markRaffleIntroShown() {
        dataStore.edit { it[KEY_RAFFLE_INTRO_SHOWN] = true }
        _raffleIntroShown = true
    }

    suspend fun markOnboardingPaywallShown() {
        dataStore.edit { it[KEY_ONBOARDING_PAYWALL_SHOWN] = true }
        _onboardingPaywallShown = true
    }

    suspend fun setWasProOnLastSync(isPro: Boolean) {
        // Overwrites the previous snapshot with the latest sync result, whether true or false.
        dataStore.edit { it[KEY_WAS_PRO_ON_LAST_SYNC] = isPro }
        _wasProOnLastSync = isPro
    }

    suspend fun markPaymentRenewalExplainerDismissed() {
        dataStore.edit { it[KEY_PAYMENT_RENEWAL_EXPLAINER_DISMISSED] = true }
        _paymentRenewalExplainerDismissed = true
    }

    /**
     * Сбрасывает флаг [KEY_PAYMENT_RENEWAL_EXPLAINER_DISMISSED].
     */
    suspend fun clearPaymentRenewalExplainerDismissed() {
        // Writes false rather than removing the key; on load both read back as false.
        dataStore.edit { it[KEY_PAYMENT_RENEWAL_EXPLAINER_DISMISSED] = false }
        _paymentRenewalExplainerDismissed = false
    }

    suspend fun setPaymentInProgress(type: PaymentInProgressType) {
        // Persisted as the constant's name, which init parses back with valueOf.
        dataStore.edit { it[KEY_PAYMENT_IN_PROGRESS] = type.name }
        _paymentInProgress = type
    }

    suspend fun clearPaymentInProgress() {
        // Stores the name NONE rather than deleting the key, and the loader reads that back as
        // NONE.
        setPaymentInProgress(PaymentInProgressType.NONE)
    }
}
