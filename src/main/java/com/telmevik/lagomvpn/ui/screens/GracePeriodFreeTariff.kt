/*
 * Moves the user from the grace-period warning back to the free tariff. It marks progress in
 * shared state, updates the view model when the switch succeeds, and shows a snackbar when it
 * fails.
 */
package com.telmevik.lagomvpn.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.fenvimex.lagomvpn.domain.BillingViewModel
import com.telmevik.lagomvpn.main.MainViewModel

internal suspend fun switchFromGracePeriodToFree(
    billingViewModel: BillingViewModel,
    isSwitchingState: MutableState<Boolean>,
    vm: MainViewModel,
    snackbarHostState: SnackbarHostState
) {
    // The flag is set around the call so the UI can show progress, and it is cleared once a result
    // returns, whether it succeeded or failed.
    isSwitchingState.value = true
    val result = billingViewModel.backToFreeTariff("grace_period_warning")
    isSwitchingState.value = false

    if (result.isSuccess) {
        vm.onExpiredGracePeriodFreeSelected()
        vm.reloadConfigsAfterFreeTariff()
    }

   // A failed result shows a fixed message, and the exception itself is not shown.
   result.exceptionOrNull()?.let {
        snackbarHostState.showSnackbar(
            message = "Не удалось перейти на бесплатный тариф"
        )
    }
}
