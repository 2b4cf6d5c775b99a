/*
 * Runs the app's entry-time work: startup tasks and an experiment fetch that each run at most
 * once, Adapty user identification, and handling of incoming deeplinks. Startup first checks the
 * payment status of a saved invoice, then reports the locally stored user profile to analytics and
 * syncs trackers. Some deeplinks are handled here (login, config reload, payment return), and the
 * rest go to callbacks supplied by the caller. Payment state in PaymentStore is shared by the
 * startup check, the payment-return deeplink and login. A confirmed payment forces a config reload
 * through invalidate(true).
 */
package com.telmevik.lagomvpn.main

import android.util.Log

import com.adapty.Adapty
import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.auth.data.AuthorizedUserTrackersSyncService
import com.telmevik.lagomvpn.auth.domain.AuthManager
import com.telmevik.lagomvpn.auth.domain.AuthStep
import com.telmevik.lagomvpn.data.prefs.PaymentStore
import com.telmevik.lagomvpn.deeplink.AuthDeeplink
import com.telmevik.lagomvpn.deeplink.Deeplink
import com.telmevik.lagomvpn.deeplink.PaymentReturnDeeplink
import com.telmevik.lagomvpn.deeplink.RaffleFinishedDeeplink
import com.telmevik.lagomvpn.deeplink.RaffleScreenDeeplink
import com.telmevik.lagomvpn.deeplink.ReloadDeeplink
import com.telmevik.lagomvpn.deeplink.SubscriptionPromoDeeplink
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.util.network.getOrNull
import com.telmevik.lagomvpn.varioqub.ExperimentFetcher

import feature.payment.data.PaymentRepository
import feature.payment.domain.usecases.CheckPaymentStatusUseCase

import features.eventbus.AuthEventBus

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

class MainEntryCoordinator(
    private val authManager: AuthManager,
    private val authorizedUserTrackersSyncService: AuthorizedUserTrackersSyncService,
    private val vpnConfigRepository: VpnConfigRepository,
    private val paymentStore: PaymentStore,
    private val appMetricsAnalyticsService: AppMetricsAnalyticsService,
    private val paymentRepository: PaymentRepository,
    private val checkPaymentStatusUseCase: CheckPaymentStatusUseCase,
    private val loadConfigsUseCase: LoadConfigsUseCase,
    private val eventBus: AuthEventBus,
    private val experimentFetcher: ExperimentFetcher,
) {
    /**
     * Each flag is flipped with compareAndSet, so its guarded function does its work at most once
     * per instance, even under concurrent calls. Any later call returns at once.
     */
    private val startupHandled = AtomicBoolean(false)
    private val experimentsFetched = AtomicBoolean(false)

    suspend fun runStartupTasks() {
        // The flag is set before the tasks run, so a later call still does nothing even if this
        // run throws.
        if (!startupHandled.compareAndSet(false, true)) return
        checkPaymentOnStartup()
        reportUserForAnalytics()
    }

    suspend fun fetchExperiments() {
        if (!experimentsFetched.compareAndSet(false, true)) return
        experimentFetcher.fetchConfigSuspend()
    }

    private suspend fun reportUserForAnalytics() {
        // If there is no local profile, or loading it fails, there is nothing to report and the
        // function returns quietly.
        val user = vpnConfigRepository.loadLocalUserProfile().getOrNull() ?: return
        try {
            appMetricsAnalyticsService.reportUser(user)
            val trackersSyncResult = authorizedUserTrackersSyncService.syncIfNeeded(user.id)
            if (trackersSyncResult is CallResult.Error) {
                Log.w(TAG, "Failed to sync trackers on startup for userId=${user.id}: ${trackersSyncResult.error.message}", trackersSyncResult.error)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Analytics failed", e)
        }
    }

    suspend fun identifyAdaptyUser() {
        if (!Adapty.isActivated()) return
        // Suspends until userFlow emits a non-null user, so the call waits for a profile to exist.
        val user = vpnConfigRepository.userFlow.filterNotNull().first()
        val adaptyUserId = user.id
        // The outcome arrives through the callback, and this function returns without waiting for
        // it.
        Adapty.identify(adaptyUserId) { error ->
            if (error != null) Log.w(TAG, "Adapty.identify failed for userId=$adaptyUserId", error)
            else Log.d(TAG, "Adapty.identify success for userId=$adaptyUserId")
        }
    }

    suspend fun handleDeeplink(
        deeplink: Deeplink,
        onSubscriptionPromo: () -> Unit,
        onRaffleScreen: (slug: String) -> Unit,
        onRaffleFinished: (slug: String) -> Unit,
    ) {
        when (deeplink) {
            is AuthDeeplink -> handleAuthDeeplink(deeplink)
            is ReloadDeeplink -> {
                // Clears stored configs and then invalidates the loader with the default argument,
                // unlike the payment paths, which pass true.
                vpnConfigRepository.clearLocalConfigs()
                loadConfigsUseCase.invalidate()
            }

            is SubscriptionPromoDeeplink -> onSubscriptionPromo()
            is RaffleScreenDeeplink -> onRaffleScreen(deeplink.slug.orEmpty())
            is RaffleFinishedDeeplink -> onRaffleFinished(deeplink.slug.orEmpty())
            is PaymentReturnDeeplink -> handlePaymentReturnDeeplink(deeplink)
        }
    }

    private suspend fun handleAuthDeeplink(deeplink: AuthDeeplink) {
        when (val result = authManager.loginWithCode(deeplink.login, deeplink.code)) {
            is AuthStep.Authenticated -> {
                // After a successful login, the saved invoice and paid flag are cleared, so
                // startup no longer checks that invoice. Other AuthStep results are ignored.
                paymentStore.clearLastInvoiceId()
                paymentStore.clearPaidStatus()
            }
            is AuthStep.Failure -> {
                Log.e(TAG, "Failed to login via deeplink: ${result.message}")
            }
            else -> Unit
        }
    }

    private suspend fun handlePaymentReturnDeeplink(deeplink: PaymentReturnDeeplink) {
        val statusResult = paymentRepository.getPaymentStatus(deeplink.invoiceId)
        // If the status request fails, or the invoice is unpaid, the store is left unchanged.
        if (statusResult.isFailure) return

        val statusResponse = statusResult.getOrThrow()
        if (!statusResponse.isPaid) return

        paymentStore.markAsPaid()
        // Saving the invoice id means the next startup checks it again, unless the user is
        // authenticated by then.
        paymentStore.saveLastInvoiceId(deeplink.invoiceId)
        loadConfigsUseCase.invalidate(true)
    }

    private suspend fun checkPaymentOnStartup() {
        // Outcomes when an invoice id is saved. Authenticated: the id is dropped without a check.
        // Paid: marked paid and configs force-reloaded. Unpaid: paid flag cleared. Request failed:
        // paid flag cleared. The id is kept in the last three cases.
        val invoiceId = paymentStore.getLastInvoiceId() ?: return

        if (eventBus.isAuthenticated.value) {
            paymentStore.clearLastInvoiceId()
            return
        }

        val statusResult = checkPaymentStatusUseCase(invoiceId)
        if (statusResult.isSuccess) {
            val statusResponse = statusResult.getOrThrow()
            if (!statusResponse.isPaid) {
                paymentStore.clearPaidStatus()
            } else {
                paymentStore.markAsPaid()
                loadConfigsUseCase.invalidate(true)
            }
        }

        // exceptionOrNull is non-null only on failure, so this clears the paid flag only when the
        // status request failed.
        statusResult.exceptionOrNull()?.let {
            paymentStore.clearPaidStatus()
        }
    }

    private companion object {
        private const val TAG = "MainEntryCoordinator"
    }
}
