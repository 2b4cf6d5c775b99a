package com.telmevik.lagomvpn.main

import android.util.Log
import com.telmevik.lagomvpn.data.prefs.PromoBannerPrefsStore
import com.telmevik.lagomvpn.promo.data.PromoRepository
import com.telmevik.lagomvpn.promo.ui.BannerState
import com.telmevik.lagomvpn.promo.ui.toDisplayBanners
import com.telmevik.lagomvpn.remote_config.data.model.Config
import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerPlacementConfig
import com.telmevik.lagomvpn.remote_config.data.model.filteredFor
import com.telmevik.lagomvpn.remote_config.feature.RemoteConfigFeature
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.catch

class PromoPresenter(
    private val promoRepository: PromoRepository,
    private val remoteConfigFeature: RemoteConfigFeature,
    private val promoBannerPrefsStore: PromoBannerPrefsStore,
    private val currentState: () -> MainState,
    private val updateState: ((MainState) -> MainState) -> Unit
) {

    /** Raw banners from server (unfiltered by tariff). */
    private var rawMainPromo: PromoBannerPlacementConfig = PromoBannerPlacementConfig()
    private var rawServerListPromo: PromoBannerPlacementConfig = PromoBannerPlacementConfig()

    /** Tariff-filtered main promo banners (used for actual display). */
    fun mainPromoForTariff(tariffId: String?): PromoBannerPlacementConfig =
        rawMainPromo.filteredFor(tariffId, currentState().regionCode)

    /** Tariff-filtered server-list promo banners (used for actual display). */
    fun serverListPromoForTariff(tariffId: String?): PromoBannerPlacementConfig =
        rawServerListPromo.filteredFor(tariffId, currentState().regionCode)

    /**
     * Hard guard: if the user is NOT in the summer prize experiment cohort,
     * strip out any banner whose actionUrl routes to the raffle (summer prize)
     * flow.
     */
    private fun withoutSummerRaffleIfInactive(
        config: PromoBannerPlacementConfig
    ): PromoBannerPlacementConfig {
        if (ExperimentManager.isSummerPrizeActiveCohort()) return config
        return config.copy(
            banners = config.banners.filterNot { banner ->
                banner.actionUrl?.contains("raffle_screen", ignoreCase = true) == true
            }
        )
    }

    /**
     * supervisorScope returns only after both children finish, and a failure in one child does not
     * cancel the other.
     */
    suspend fun loadAll(): Job =
        supervisorScope {
            // Summer prize banner: fetch from API only when in cohort, otherwise hide it.
            launch {
                // runCatching also catches cancellation, so it is rethrown to let the scope cancel
                // normally; other failures are only logged.
                runCatching { loadPromo() }
                    .onFailure { if (it is CancellationException) throw it; Log.e(TAG, "Load promo failed", it) }
            }

            // Remote config promo banners (independent from summer raffle)
            launch {
                remoteConfigFeature.observeConfig()
                    .catch { Log.e(TAG, "Observe remote config failed", it) }
                    .collect { applyPlacements(it) }
            }
        }

    private suspend fun loadPromo() {
        // The control cohort never calls the repository; the banner goes straight to Hidden.
        if (!ExperimentManager.isSummerPrizeActiveCohort()) {
            // Control cohort: never show the raffle. Promo banner is hidden entirely.
            updateState { it.copy(bannerState = BannerState.Hidden) }
            return
        }
        updateState { it.copy(bannerState = BannerState.Loading) }
        when (val result = promoRepository.getBanner()) {
            is CallResult.Success -> {
                // An inactive banner is hidden, not treated as an error.
                if (result.data.isActive) {
                    updateState { it.copy(bannerState = BannerState.Success(result.data)) }
                } else {
                    updateState { it.copy(bannerState = BannerState.Hidden) }
                }
            }
            is CallResult.Error -> {
                updateState { it.copy(bannerState = BannerState.Error(result.error)) }
            }
            is CallResult.Loading -> Unit
        }
    }

    /**
     * Stores fresh placements from the remote config, publishes the promos
     * filtered by the tariff from [currentState] and removes stale dismiss flags.
     */
    private suspend fun applyPlacements(config: Config) {
        // Only the main placement is stripped of raffle banners; the server list is stored as
        // received.
        rawMainPromo = withoutSummerRaffleIfInactive(config.mainPromo)
        rawServerListPromo = config.serverListPromo
        // The tariff is read once, so the published promos and the cleanup below use the same
        // value.
        val tariffId = currentState().subscriptionInfo?.tariff?.id
        updateState {
            it.copy(
                mainPromo = mainPromoForTariff(tariffId),
                serverListPromo = serverListPromoForTariff(tariffId)
            )
        }
        // A cleanup failure is logged so the config collection keeps running; cancellation is
        // still rethrown.
        runCatching { cleanupStalePrefs(tariffId) }
            .onFailure {
                if (it is CancellationException) throw it
                Log.e(TAG, "Cleanup stale banner prefs failed", it)
            }
    }

    /**
     * Remove dismiss flags for remote promo banners that are no longer on the server.
     * @param tariffId current user tariff — used for tariff-filtered pools
     */
    private suspend fun cleanupStalePrefs(tariffId: String?) {
        // Main promo: dismiss flags stored under the "main_remote_" key prefix
        val currentMainIds = buildSet {
            // Ids from both the raw and the filtered pools are kept, so a banner hidden only by
            // tariff or region keeps its dismiss flag.
            rawMainPromo.toDisplayBanners("main_remote", legacyHashKeys = true).forEach { add(it.item.id) }
            mainPromoForTariff(tariffId).toDisplayBanners("main_remote", legacyHashKeys = true).forEach { add(it.item.id) }
        }
        // The trailing underscore makes the prefix "main_remote_".
        promoBannerPrefsStore.cleanupStaleKeys("${MAIN_KEY_PREFIX}_", currentMainIds)

        // Server list promo: dismiss flags stored under the "server_list_remote_" key prefix
        val currentSlIds = buildSet {
            // Unlike the main placement, the server list uses the default for legacyHashKeys.
            rawServerListPromo.toDisplayBanners("server_list_remote").forEach { add(it.item.id) }
            serverListPromoForTariff(tariffId).toDisplayBanners("server_list_remote").forEach { add(it.item.id) }
        }
        promoBannerPrefsStore.cleanupStaleKeys("${SERVER_LIST_KEY_PREFIX}_", currentSlIds)
    }

    private companion object {
        const val TAG = "PromoPresenter"
        const val MAIN_KEY_PREFIX = "main_remote"
        const val SERVER_LIST_KEY_PREFIX = "server_list_remote"
    }
}
