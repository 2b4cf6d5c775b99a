/*
 * Builds the app's real Koin graph from appModules under Robolectric and points its HTTP stack at
 * a MockWebServer. setUp seeds the device id, the locale and a token pair before any request is
 * made. Each test enqueues responses in the order the stack will ask for them, then reads the
 * requests back in the same order with takeRequest to check paths and headers. TokenStorage and
 * AuthEventBus come from the same graph, so the test can see what the stack changed after a
 * refresh. tearDown undoes setUp so that the next test starts a fresh graph.
 */
package com.telmevik.lagomvpn.network

import com.telmevik.lagomvpn.subscription.appModules
import android.app.Application
import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.network.backgroundtask.BackgroundTaskApi
import com.telmevik.lagomvpn.network.backgroundtask.TaskError
import com.telmevik.lagomvpn.network.backgroundtask.pollBackgroundTask
import features.eventbus.AuthEventBus
import features.eventbus.LogoutReason
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException

/**
 * The app's own OkHttp/Retrofit stack as Koin builds it, pointed at a local server only through the
 * remote config setting `base_url` (named("baseUrl") keeps its production value).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkStackTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server, queue and
     * request count.
     */
    private val server = MockWebServer()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server.start()
        // This is set before startKoin, so the base URL is already in place when the graph is
        // built.
        System.setProperty("remoteconfig.base_url", server.url("/").toString())
        // This value comes back as the X-Device-Id header in the first test.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // commit writes synchronously, so the locale is stored before the graph starts; the first
        // test expects it as Accept-Language.
        context.getSharedPreferences("locale_prefs", Context.MODE_PRIVATE).edit()
            .putString("selected_locale", "de").commit()
        startKoin {
            androidContext(context)
            modules(appModules)
        }
        // TokenStorage comes from the graph, so tokens can only be saved after startKoin;
        // refresh-1 shows up later in the refresh request's cookie.
        get<TokenStorage>(TokenStorage::class.java).saveTokens("access-1", "refresh-1")
    }

    @After
    fun tearDown() {
        stopKoin()
        // Firebase apps stay registered in the process, so they are deleted here to keep them out
        // of the next test.
        FirebaseApp.getApps(context).forEach { it.delete() }
        System.clearProperty("remoteconfig.base_url")
        server.shutdown()
    }

    /**
     * Blocks on the suspending call, so an HttpException from the stack reaches the test as a
     * thrown exception.
     */
    private fun fetchTask() = runBlocking { get<BackgroundTaskApi>(BackgroundTaskApi::class.java).getBackgroundTask("t1") }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    @Test
    fun requestGoesToTheConfiguredBaseWithDeviceLanguageAndBearer() {
        server.enqueue(json("""{"status":"succeeded"}"""))

        assertEquals("succeeded", fetchTask().status)

        val request = server.takeRequest()
        assertEquals("/api/v2/background-tasks/t1", request.path)
        assertEquals("device-1", request.getHeader("X-Device-Id"))
        assertEquals("de", request.getHeader("Accept-Language"))
        assertEquals("Bearer access-1", request.getHeader("Authorization"))
    }

    @Test
    fun unauthorizedRefreshesOnceAndRetriesWithTheNewToken() {
        // The order matters: the 401 answers the first task call, the token pair answers the
        // refresh, and the success answers the retried call.
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(json("""{"access_token":"access-2","refresh_token":"refresh-2","token_type":"Bearer"}"""))
        server.enqueue(json("""{"status":"succeeded"}"""))

        assertEquals("succeeded", fetchTask().status)

        assertEquals("Bearer access-1", server.takeRequest().getHeader("Authorization"))
        val refresh = server.takeRequest()
        assertEquals("/api/v1/auth/refresh", refresh.path)
        assertEquals("refresh_token=refresh-1", refresh.getHeader("Cookie"))
        // The refresh carries an idempotency key; once the refresh succeeds, the stored key is
        // cleared.
        assertTrue(!refresh.getHeader("X-Idempotency-Key").isNullOrBlank())
        assertEquals("Bearer access-2", server.takeRequest().getHeader("Authorization"))
        assertEquals(3, server.requestCount)
        val tokens = get<TokenStorage>(TokenStorage::class.java)
        assertEquals("access-2", tokens.getAccessToken())
        assertEquals("refresh-2", tokens.getRefreshToken())
        assertNull(tokens.getIdempotencyKey())
    }

    @Test
    fun rejectedRefreshClearsTheTokensAndLogsOut() {
        // The second 401 answers the refresh itself. No third response is queued because no retry
        // should follow, and the first 401 reaches the caller.
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setResponseCode(401))

        val error = runCatching { fetchTask() }.exceptionOrNull()

        assertEquals(401, (error as HttpException).code())
        assertEquals(2, server.requestCount)
        val tokens = get<TokenStorage>(TokenStorage::class.java)
        assertFalse(tokens.hasAccessToken() || tokens.hasRefreshToken())
        val bus = get<AuthEventBus>(AuthEventBus::class.java)
        assertEquals(LogoutReason.TokenExpired, bus.logoutReason.value)
        assertFalse(bus.isAuthenticated.value)
    }

    @Test
    fun backgroundTaskIsPolledUntilItEnds() {
        val api = get<BackgroundTaskApi>(BackgroundTaskApi::class.java)
        server.enqueue(json("""{"status":"pending"}"""))
        server.enqueue(json("""{"status":"succeeded"}"""))
        // Two polls share these three responses. t1 reads pending and then succeeded, waiting the
        // 10 ms interval in between. t2 reads rejected on its first fetch, so its default interval
        // is never waited out. That makes three requests in all.
        server.enqueue(json("""{"status":"rejected","error_code":"PAY-1","error_message":"declined"}"""))

        assertEquals("succeeded", runBlocking { api.pollBackgroundTask("t1", interval = 10.milliseconds) }.status)
        val rejected = runCatching { runBlocking { api.pollBackgroundTask("t2") } }.exceptionOrNull()

        // The rejected status becomes TaskError.Rejected, with error_code as its code and
        // error_message as its message.
        assertEquals("PAY-1", (rejected as TaskError.Rejected).code)
        assertEquals("declined", rejected.message)
        assertEquals(3, server.requestCount)
    }
}
