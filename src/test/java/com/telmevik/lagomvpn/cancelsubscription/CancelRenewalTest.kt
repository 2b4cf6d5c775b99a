package com.telmevik.lagomvpn.cancelsubscription

import android.app.Application
import com.telmevik.lagomvpn.cancelsubscription.data.CancelApi
import com.telmevik.lagomvpn.cancelsubscription.data.CancelServiceImpl
import com.telmevik.lagomvpn.cancelsubscription.data.CancelSubscriptionRepositoryImpl
import com.telmevik.lagomvpn.cancelsubscription.domain.CancelService
import com.telmevik.lagomvpn.cancelsubscription.domain.CancelSubscriptionRepository
import com.telmevik.lagomvpn.data.db.AppDatabase
import com.telmevik.lagomvpn.network.backgroundtask.TaskError
import com.telmevik.lagomvpn.subscription.AppKoin
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.util.network.CallResult
import feature.payment.domain.TariffCatalog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/**
 * Cancel and resume renewal against the backend stand-in: the request, then its background task
 * polled to the end. The pieces as cancelSubscriptionModule declares them (its view model waits for
 * the reports area's SendReportUseCase, so the module is not built).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CancelRenewalTest {
    @get:Rule
    val app = AppKoin(module {
        single<CancelApi> { get<Retrofit>().create(CancelApi::class.java) }
        single { CancelServiceImpl(get(), get()) } bind CancelService::class
        single { CancelSubscriptionRepositoryImpl(get(), get()) } bind CancelSubscriptionRepository::class
    })
    private val repository by lazy { get<CancelSubscriptionRepository>(CancelSubscriptionRepository::class.java) }

    private fun synced() = runBlocking {
        get<LoadConfigsUseCase>(LoadConfigsUseCase::class.java).refresh(forceRemote = true)
        get<VpnConfigRepository>(VpnConfigRepository::class.java).subscriptionInfoFlow.first { it != null }
    }

    @Test
    fun cancelTurnsRenewalOffAfterItsTaskAndResumeTurnsItBackOn() = runBlocking {
        synced()
        app.user.sub!!.apply { tariffId = TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT; renew = true }

        assertTrue(repository.cancelSubscription() is CallResult.Success)
        assertFalse(app.user.sub!!.renew)
        assertEquals("succeeded", app.backend.tasks.values.single().status)
        repository.updateLocalRenewStatus(false)
        assertFalse(get<AppDatabase>(AppDatabase::class.java).subscriptionDao().get()!!.renew)

        assertTrue(repository.resumeSubscription() is CallResult.Success)
        assertTrue(app.user.sub!!.renew)
    }

    @Test
    fun rejectedTaskOrNoSubscriptionIsAnError() = runBlocking {
        val none = repository.cancelSubscription()
        assertTrue(none is CallResult.Error && app.backend.tasks.isEmpty())

        synced()
        val free = repository.cancelSubscription() as CallResult.Error
        assertEquals("NOT_PAID_SUBSCRIPTION", (free.error as TaskError.Rejected).code)
    }
}
