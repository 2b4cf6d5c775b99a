/*
 * Forwards region-selection screen events to AppMetricsAnalyticsService. Each log method sends one
 * fixed MetricaEvent, and the injected service is the only state these methods share.
 */
package com.telmevik.lagomvpn.regionselection

import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.analytics.domain.model.MetricaEvent

class RegionSelectionMetricsUseCaseImpl(
    private val appMetricsAnalyticsService: AppMetricsAnalyticsService,
) : RegionSelectionMetricsUseCase {

    override fun logScreenAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.RegionSelectionScreenAppear)
    }

    override fun logChooseRegionTap() {
        appMetricsAnalyticsService.log(MetricaEvent.ChooseRegionButtonTap)
    }

    override fun logProfileRegionChangeTap() {
        appMetricsAnalyticsService.log(MetricaEvent.ProfileRegionChangeButtonTap)
    }

    /**
     * This is the only call that carries data: the region code goes to the service unchanged and
     * is not checked.
     */
    override fun reportCountryAndroid(regionCode: String) {
        appMetricsAnalyticsService.reportCountryAndroid(regionCode)
    }
}
