/*
 * Collects in-app review requests from the view model. For each one it hides the review sheet if
 * it is shown, launches the review flow from the hosting activity, and logs the tap.
 */
package com.telmevik.lagomvpn.ui.screens

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.SheetState
import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.main.MainViewModel
import kotlinx.coroutines.delay

internal suspend fun collectReviewRequests(
    vm: MainViewModel,
    reviewRequestBSState: SheetState,
    context: Context,
    mainMetricsUseCase: MainMetricsUseCase
) {

    vm.launchInAppReviewEvent.collect {
        // The short pauses space out hiding the sheet and launching the review.
        delay(300)
        if (reviewRequestBSState.isVisible) reviewRequestBSState.hide()
        delay(100)
        (context as? AppCompatActivity)?.let {
            vm.launchInAppReview(it)
            mainMetricsUseCase.logRateUsStoreButtonTap()

        }
    }
}
