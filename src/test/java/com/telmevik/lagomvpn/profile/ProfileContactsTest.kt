/*
 * Tests profile contacts through the app's Koin graph and Retrofit, against the backend supplied
 * by the AppKoin rule. The first test collects ProfileSocialViewModel's state on the main scope.
 * It turns the Robolectric main looper until the state follows each region change. The second
 * builds ProfileContactRepositoryImpl on the graph's Retrofit and checks the Telegram bind call
 * before and after an account exists.
 */
package com.telmevik.lagomvpn.profile

import android.app.Application
import android.content.Context
import android.os.Looper
import backend.FREE_TARIFF
import backend.SOCIALS
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.profile.data.ProfileContactRepositoryImpl
import com.telmevik.lagomvpn.profile.data.ProfileContactService
import com.telmevik.lagomvpn.profile.data.SocialLink
import com.telmevik.lagomvpn.profile.di.profileMobileModule
import com.telmevik.lagomvpn.subscription.data.model.ProvisionRequest
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigService
import com.telmevik.lagomvpn.util.network.CallResult
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import com.telmevik.lagomvpn.subscription.AppKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Retrofit

/** The profile's contacts and Telegram link against the backend stand-in, through the app's network stack. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileContactsTest {
    /**
     * The rule starts Koin with profileMobileModule and remote config off, and supplies the
     * backend and context used below.
     */
    @get:Rule
    val app = AppKoin(profileMobileModule, remoteConfig = false)
    private val backend get() = app.backend
    private val context: Context get() = app.context

    /**
     * Fetches the reified type from the global Koin that the rule started.
     */
    private inline fun <reified T> koin(): T = get(T::class.java)

    /** Runs the main looper, where the view model collects, until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        // The condition is checked before each pass, so one already true returns at once. 500
        // passes of idling and 10 ms sleeps allow roughly five seconds before failing.
        repeat(500) { if (done()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        fail("timed out")
    }

    /** The state the profile screen collects; the screen itself can't be composed, its FAQ items throw. */
    @Test
    fun contactsComeFromTheBackendOutsideRuAndAreFixedInRu() {
        val regions = koin<RegionPreferencesStore>()
        // The region is set before the view model is fetched and collected.
        runBlocking { regions.setSelectedRegionCode("de") }
        var state = ProfileSocialState()
        // The collector runs on the main looper, so state changes only while idleUntil idles it.
        // It is cancelled at the end so it does not outlive the test.
        val collecting = MainScope().launch { koin<ProfileSocialViewModel>().state.collect { state = it } }

        idleUntil { state.socialLinks.isNotEmpty() }
        // Outside ru the links equal the backend's SOCIALS list, pair by pair and in order.
        assertEquals(SOCIALS.map { SocialLink(it.first, it.second) }, state.socialLinks)
        runBlocking { regions.setSelectedRegionCode("ru") }
        idleUntil { state.isRuRegion }
        // In ru the backend links are dropped and the list is empty.
        assertEquals(emptyList<SocialLink>(), state.socialLinks)
        collecting.cancel()
    }

    @Test
    fun telegramLinkNeedsAnAccountAndIsTheBackendsDeepLink() = runBlocking {
        val retrofit = koin<Retrofit>()
        // Built as profileModule binds it.
        val repository = ProfileContactRepositoryImpl(retrofit.create(ProfileContactService::class.java))
        // Without an account the bind is refused with HTTP 401, which arrives as a
        // CallResult.Error wrapping an HttpException.
        val refused = repository.bindTelegramGenerate() as CallResult.Error
        assertEquals(401, (refused.error as HttpException).code())

        // Provisioning the free tariff creates the account, after which the same call succeeds.
        retrofit.create(VpnConfigService::class.java).provisionNecessaryData(ProvisionRequest(FREE_TARIFF))
        val link = (repository.bindTelegramGenerate() as CallResult.Success).data.deepLink
        // The returned deep link must be the bot's start link carrying a bind_ payload.
        assertTrue(link!!.startsWith("https://t.me/stand_in_bot?start=bind_"))
    }
}
