/*
 * Drives the raffle-finished screen. The first onAppear call reports the end-screen metric, then
 * fetches the raffle state for slug and writes the user's coins into the screen state. Later calls
 * do nothing. onRulesAppear only reports a metric and has no guard.
 */
package com.telmevik.lagomvpn.promo

import androidx.lifecycle.viewModelScope
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.promo.data.RaffleRepository
import com.telmevik.lagomvpn.promo.usecases.RaffleMetricsUseCase
import com.telmevik.lagomvpn.util.network.getOrNull
import kotlinx.coroutines.launch

class RaffleFinishedViewModel(
    private val slug: String,
    private val raffleRepository: RaffleRepository,
    private val raffleMetricsUseCase: RaffleMetricsUseCase,
) : BaseViewModel<RaffleFinishedState>(RaffleFinishedState()) {

    /**
     * Lives as long as the view model, so the metric and the request run at most once per
     * instance.
     */
    private var isAppearTracked = false

    fun onAppear() {
        if (isAppearTracked) return
        // Set before the coroutine starts, so a repeated call while the request is still loading
        // returns early and does not launch a second fetch.
        isAppearTracked = true
        raffleMetricsUseCase.giveawayEndscreenAppear()

        viewModelScope.launch {
            val stateResponse = raffleRepository.getState(slug).getOrNull()
            // Loading finished; coins stay null when the request failed
            updateState {
                copy(false, stateResponse?.user?.coins)
            }
        }
    }

    fun onRulesAppear() {
        raffleMetricsUseCase.giveawayRulesAppear()
    }
}
