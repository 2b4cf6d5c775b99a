/*
 * Checks the two ways CancelSubscriptionRepository.cancelSubscription fails, with AppKoin as the
 * rule that starts Koin and the backend. Before any sync there is no local subscription, so the
 * call errors without creating a backend task. After a sync, the free subscription's cancel task
 * is rejected with NOT_PAID_SUBSCRIPTION.
 */
package com.telmevik.lagomvpn.cancelsubscription

import android.app.Application
import com.telmevik.lagomvpn.cancelsubscription.di.cancelSubscriptionModule
import com.telmevik.lagomvpn.cancelsubscription.domain.CancelSubscriptionRepository
import com.telmevik.lagomvpn.network.backgroundtask.TaskError
import com.telmevik.lagomvpn.subscription.AppKoin
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.util.network.CallResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Cancel's failures, from cancelSubscriptionModule's repository against the backend stand-in (the paid path: CancelProScreenTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CancelRenewalTest {
    @get:Rule
    val app = AppKoin(cancelSubscriptionModule)
    /**
     * Lazy, so the lookup runs inside the test, after the rule has started Koin.
     */
    private val repository by lazy { get<CancelSubscriptionRepository>(CancelSubscriptionRepository::class.java) }

    private fun synced() = runBlocking {
        get<LoadConfigsUseCase>(LoadConfigsUseCase::class.java).refresh(forceRemote = true)
        // Suspends until the subscription flow holds a value, so the repository sees the synced
        // free subscription.
        get<VpnConfigRepository>(VpnConfigRepository::class.java).subscriptionInfoFlow.first { it != null }
    }

    @Test
    fun rejectedTaskOrNoSubscriptionIsAnError() = runBlocking {
        val none = repository.cancelSubscription()
        assertTrue(none is CallResult.Error && app.backend.tasks.isEmpty())

        synced()
        val free = repository.cancelSubscription() as CallResult.Error
        // The cast fails the test unless the error is a rejected task.
        assertEquals("NOT_PAID_SUBSCRIPTION", (free.error as TaskError.Rejected).code)
    }
}
