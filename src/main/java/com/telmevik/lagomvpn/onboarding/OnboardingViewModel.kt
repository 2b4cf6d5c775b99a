/*
 * Runs the onboarding screen's logic: it decides whether the user must pick a region, resets the
 * session when onboarding starts, and turns UI events into onboarding analytics events. On
 * creation it starts two coroutines. One watches the stored region code and clears a pending
 * selection request once a code is saved. The other refreshes RU detection, then settles
 * needsRegionSelection from the saved or detected region. The tracking methods map screen actions
 * to metric events, and the short-page event is deduplicated per ViewModel instance.
 */
package com.telmevik.lagomvpn.onboarding

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.analytics.domain.model.MetricaEvent
import com.telmevik.lagomvpn.auth.data.AuthService
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.onboarding.usecases.OnboardingMetricEvent
import com.telmevik.lagomvpn.onboarding.usecases.OnboardingMetricsUseCase
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import com.telmevik.lagomvpn.util.network.CookieExtractor
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OnboardingViewModel(
    private val onboardingMetrics: OnboardingMetricsUseCase,
    private val userPreferencesStore: UserPreferencesStore,
    private val authService: AuthService,
    private val deviceIdProvider: DeviceIdProvider,
    private val billingRegionService: BillingRegionProvider,
    private val regionPreferencesStore: RegionPreferencesStore,
    private val appMetricsAnalyticsService: AppMetricsAnalyticsService,
    private val vpnConfigRepository: VpnConfigRepository,
    private val cookieExtractor: CookieExtractor,
) : ViewModel() {

    /**
     * Set on the first call to trackShortOnboardingPageAppear, so that event is sent at most once
     * per ViewModel instance.
     */
    private var shortOnboardingPageTracked = false
    val isRuRegion = billingRegionService.isRuRegion

    /**
     * null means the region check has not finished yet, true means the user must choose a region,
     * and false means a region is stored or was auto-detected.
     */
    private val _needsRegionSelection = MutableStateFlow<Boolean?>(null)
    val needsRegionSelection: StateFlow<Boolean?> = _needsRegionSelection.asStateFlow()

    companion object {
        private const val REGION_RU = "RU"
    }

    init {
        viewModelScope.launch {
            // Only a pending true is cleared. If a code arrives while the value is still null,
            // checkRegionSelection later finds the saved code and sets false itself.
            regionPreferencesStore.selectedRegionCodeFlow.collect { code ->
                if (code != null && _needsRegionSelection.value == true) {
                    _needsRegionSelection.value = false
                }
            }
        }
        viewModelScope.launch {
            val isRu = billingRegionService.refreshIsRuRegion()
            checkRegionSelection(isRu)
        }
    }

    /**
     * A saved region always wins over detection. Otherwise, detection of true saves "RU", reports
     * it and sets false, while false or null asks the user to choose. For example, no saved code
     * and a detection result of null gives true.
     */
    private suspend fun checkRegionSelection(ruRegionDetected: Boolean?) {
        val savedRegion = regionPreferencesStore.selectedRegionCode
        if (savedRegion != null) {
            _needsRegionSelection.value = false
            return
        }

        if (ruRegionDetected != true) {
            _needsRegionSelection.value = true
        } else {
            regionPreferencesStore.setSelectedRegionCode(REGION_RU)
            appMetricsAnalyticsService.log(MetricaEvent.RegionAutoDetected)
            appMetricsAnalyticsService.reportCountryAndroid(REGION_RU)
            _needsRegionSelection.value = false
        }
    }

    /**
     * Performs initial logout when onboarding starts.
     * Logs out with the current device id, then clears cookies
     * and local VPN configs.
     */
    fun performInitialLogout(): Job = viewModelScope.launch {
        val deviceId = deviceIdProvider.deviceId
        authService.logout(deviceId = deviceId)
        cookieExtractor.clearAll()
        vpnConfigRepository.clearLocalConfigs()
    }

    suspend fun markFirstLaunchCompleted() {
        userPreferencesStore.markFirstLaunchCompleted()
    }

    fun shouldRequestNotificationPermission(): Boolean {
        // Notifications need a runtime permission only from Android 13 (TIRAMISU, API 33) onward.
        // On lower versions this returns false and no request is made.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    /**
     * Tracks step appearance events for analytics
     * @param step The step number (2-5) that appeared
     */
    fun trackStepAppear(step: Int) {
        // Only steps 2 to 5 have events. Any other step, such as 1 or 6, returns without tracking.
        val event = when (step) {
            2 -> OnboardingMetricEvent.STEP_2_APPEAR
            3 -> OnboardingMetricEvent.STEP_3_APPEAR
            4 -> OnboardingMetricEvent.STEP_4_APPEAR
            5 -> OnboardingMetricEvent.STEP_5_APPEAR
            else -> return
        }
        onboardingMetrics.trackEvent(event)
    }

    fun trackOnboardingStart() {
        onboardingMetrics.trackEvent(OnboardingMetricEvent.START)
    }

    fun trackShortOnboardingPageAppear() {
        // The flag is set before the event is sent, so later calls return early even if the first
        // one was the only one that reported.
        if (shortOnboardingPageTracked) return
        shortOnboardingPageTracked = true
        onboardingMetrics.trackEvent(OnboardingMetricEvent.SHORT_PAGE_APPEAR)
    }

    fun trackAllowPushButtonTap() {
        onboardingMetrics.trackEvent(OnboardingMetricEvent.ALLOW_PRE_PUSH_BUTTON_TAP)
    }

    fun trackSkipPushButtonTap() {
        onboardingMetrics.trackEvent(OnboardingMetricEvent.SKIP_PRE_PUSH_BUTTON_TAP)
    }

    fun trackPushPermissionRequest() {
        onboardingMetrics.trackEvent(OnboardingMetricEvent.PUSH_PERMISSION_REQUEST)
    }
}
