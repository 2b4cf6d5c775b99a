/*
 * Records a transfer-to-free metric for the given location, then returns the result of the
 * repository's tariff update unchanged.
 */
package com.fenvimex.lagomvpn.billing.domain.usecases

import com.fenvimex.lagomvpn.billing.data.BillingRepository
import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import kotlin.Result

class SwitchToFreeTariffUseCase(
    private val billingRepository: BillingRepository,
    private val mainMetricsUseCase: MainMetricsUseCase
) {

    suspend operator fun invoke(location: String): Result<Unit> {
        // The metric call runs before the update, so it is recorded even when the update returns a
        // failure.
        mainMetricsUseCase.transferToFree(location)
        return billingRepository.updateTariff()
    }
}
