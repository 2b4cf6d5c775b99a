/*
 * Switches the user to the free tariff from the main link, then clears the current error and
 * reloads configs.
 */
package com.telmevik.lagomvpn.ui.screens

import com.fenvimex.lagomvpn.billing.domain.usecases.SwitchToFreeTariffUseCase
import com.telmevik.lagomvpn.main.MainViewModel

internal suspend fun switchToFreeTariff(
    switchToFreeTariffUseCase: SwitchToFreeTariffUseCase,
    vm: MainViewModel
) {
    // Вызываем API для переключения на Free
    switchToFreeTariffUseCase("main_link")

    // Очищаем ошибку
    vm.clearError()

    // This runs only after the switch call returns, and if that call throws, neither clearing nor
    // reloading happens.
    vm.reloadConfigsAfterFreeTariff()
}
