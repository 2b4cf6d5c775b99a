package com.telmevik.lagomvpn.profile

import android.app.Application
import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import backend.FREE_TARIFF
import backend.SOCIALS
import com.google.firebase.FirebaseApp
import com.telmevik.lagomvpn.appModule
import com.telmevik.lagomvpn.auth.data.AuthTokenRefresher
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.di.dataModule
import com.telmevik.lagomvpn.network.TokenRefresher
import com.telmevik.lagomvpn.network.di.networkModule
import com.telmevik.lagomvpn.profile.data.ProfileContactRepositoryImpl
import com.telmevik.lagomvpn.profile.data.ProfileContactService
import com.telmevik.lagomvpn.profile.data.SocialLink
import com.telmevik.lagomvpn.profile.di.profileMobileModule
import com.telmevik.lagomvpn.remote_config.di.remoteConfigModule
import com.telmevik.lagomvpn.subscription.data.model.ProvisionRequest
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigService
import com.telmevik.lagomvpn.util.network.CallResult
import features.eventbus.AuthEventBus
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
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
import retrofit2.HttpException
import retrofit2.Retrofit
import util.debugging.debuggingModule

/** The profile's contacts and Telegram link against the backend stand-in, through the app's network stack. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileContactsTest {
    private val backend = Backend(0).start()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        System.setProperty("remoteconfig.base_url", backend.baseUrl)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        startKoin {
            androidContext(context)
            modules(
                appModule, networkModule, dataModule, remoteConfigModule, debuggingModule, profileMobileModule,
                module { // as mainModule declares them
                    single { AuthEventBus(get<TokenStorage>().sessionState) }
                    single<TokenRefresher> { AuthTokenRefresher(get(), get(), get(), get(), get(), get()) }
                },
            )
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        FirebaseApp.getApps(context).forEach { it.delete() }
        System.clearProperty("remoteconfig.base_url")
        backend.stop()
    }

    private inline fun <reified T> koin(): T = get(T::class.java)

    /** Runs the main looper, where the view model collects, until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        repeat(500) { if (done()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        fail("timed out")
    }

    /** The state the profile screen collects; the screen itself can't be composed, its FAQ items throw. */
    @Test
    fun contactsComeFromTheBackendOutsideRuAndAreFixedInRu() {
        val regions = koin<RegionPreferencesStore>()
        runBlocking { regions.setSelectedRegionCode("de") }
        var state = ProfileSocialState()
        val collecting = MainScope().launch { koin<ProfileSocialViewModel>().state.collect { state = it } }

        idleUntil { state.socialLinks.isNotEmpty() }
        assertEquals(SOCIALS.map { SocialLink(it.first, it.second) }, state.socialLinks)
        runBlocking { regions.setSelectedRegionCode("ru") }
        idleUntil { state.isRuRegion }
        assertEquals(emptyList<SocialLink>(), state.socialLinks)
        collecting.cancel()
    }

    @Test
    fun telegramLinkNeedsAnAccountAndIsTheBackendsDeepLink() = runBlocking {
        val retrofit = koin<Retrofit>()
        // As profileModule binds it; that module waits for ProfileViewModel (LoadConfigsUseCase, issue 10).
        val repository = ProfileContactRepositoryImpl(retrofit.create(ProfileContactService::class.java))
        val refused = repository.bindTelegramGenerate() as CallResult.Error
        assertEquals(401, (refused.error as HttpException).code())

        retrofit.create(VpnConfigService::class.java).provisionNecessaryData(ProvisionRequest(FREE_TARIFF))
        val link = (repository.bindTelegramGenerate() as CallResult.Success).data.deepLink
        assertTrue(link!!.startsWith("https://t.me/stand_in_bot?start=bind_"))
    }
}
