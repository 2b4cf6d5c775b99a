package com.telmevik.lagomvpn.support

import android.app.Application
import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.fenvimex.lagomvpn.billing.region.BillingRegionProviderImpl
import com.telmevik.lagomvpn.appModule
import com.telmevik.lagomvpn.data.User
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.SupportContactStore
import com.telmevik.lagomvpn.di.dataModule
import com.telmevik.lagomvpn.network.di.networkModule
import com.telmevik.lagomvpn.subscription.domain.Subscription
import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import com.telmevik.lagomvpn.subscription.domain.Tariff
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.support.di.supportModule
import com.telmevik.lagomvpn.support.usecase.BuildSupportEmailDraftUseCase
import com.telmevik.lagomvpn.support.usecase.SupportEmailDraft
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The support screen's view model and email draft from supportModule (the screen waits for billing's sheet, issue 9). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val user = MutableStateFlow<User?>(null)
    private val subscription = MutableStateFlow<SubscriptionInfo?>(null)

    /** The real repository is not built yet (issue 10); the support screen reads only these two flows. */
    private val repository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VpnConfigRepository::class.java)) { _, method, _ ->
        when (method.name) { "getUserFlow" -> user; "getSubscriptionInfoFlow" -> subscription; else -> error(method.name) }
    } as VpnConfigRepository

    @Before
    fun setUp() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        startKoin {
            androidContext(context)
            modules(appModule, networkModule, dataModule, supportModule, module {
                single { repository }
                single<BillingRegionProvider> { BillingRegionProviderImpl(get(), get()) } // no module of the tree binds it yet
            })
        }
    }

    @After
    fun tearDown() = stopKoin()

    private inline fun <reified T> koin(): T = get(T::class.java)

    @Test
    fun stateFollowsTheStoredRegionAndTheTariff() {
        val regions = koin<RegionPreferencesStore>()
        runBlocking { regions.setSelectedRegionCode(null) } // no region known yet: not RU
        val viewModel = koin<SupportViewModel>()
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        idle()
        assertEquals(SupportState(isPro = false, isRuRegion = false), viewModel.viewState.value)

        runBlocking { regions.setSelectedRegionCode("ru") }
        subscription.value = SubscriptionInfo(User(id = "u-1"), Subscription("s", 0, "", 0, false), Tariff("pro", "Pro", isPro = true))
        idle()
        assertEquals(SupportState(isPro = true, isRuRegion = true), viewModel.viewState.value)

        runBlocking { regions.setSelectedRegionCode("de") }
        idle()
        assertEquals(false, viewModel.viewState.value.isRuRegion)
    }

    @Test
    fun emailDraftCarriesVersionUserAndDeviceToTheCurrentSupportAddress() = runBlocking {
        val draft = koin<BuildSupportEmailDraftUseCase>()
        assertEquals(SupportEmailDraft("support@mail.example",
            "\n\n---\nApp version: 0.20-mobile (131)\nUser ID: \nDevice ID: device-1"), draft())

        user.value = User(id = "u-42")
        koin<SupportContactStore>().update("help@example.com")
        assertEquals(SupportEmailDraft("help@example.com",
            "\n\n---\nApp version: 0.20-mobile (131)\nUser ID: u-42\nDevice ID: device-1"), draft())
    }
}
