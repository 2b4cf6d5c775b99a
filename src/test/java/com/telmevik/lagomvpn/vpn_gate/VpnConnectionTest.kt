/*
 * Runs the VPN connect and disconnect path end to end under Robolectric, with shadows taking the
 * place of the system's TUN builder, descriptor duplication and tile collapse. The test itself
 * delivers service starts and binds. setUp starts Koin with vpnGateModule, creates V2RayVpnService
 * and registers its binder for binding. It then binds the IPC client and waits until the service
 * has registered it. tearDown destroys the service and waits for the shared core to stop before
 * stopping Koin. Each test reaches Connected by calling the feature, delivering the queued start
 * intent and idling until the status flow changes.
 */
package com.telmevik.lagomvpn.vpn_gate

import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.net.VpnService
import android.os.HandlerThread
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import androidx.test.core.app.ApplicationProvider
import com.telmevik.lagomvpn.vpn_gate.di.vpnGateModule
import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import com.telmevik.lagomvpn.vpn_gate.service.QSTileService
import com.telmevik.lagomvpn.vpn_gate.service.V2RayIpcClient
import com.telmevik.lagomvpn.vpn_gate.service.V2RayServiceLauncher
import com.telmevik.lagomvpn.vpn_gate.service.V2RayServiceManager
import com.telmevik.lagomvpn.vpn_gate.service.V2RayVpnService
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import libv2ray.CoreController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowTileService
import org.robolectric.shadows.ShadowVpnService

/** The system starts a tile's activity from its PendingIntent. */
@Implements(TileService::class)
class ShadowTileCollapse : ShadowTileService() {
    /**
     * Only sends the intent, so a tile click shows up as a started activity; nothing is collapsed.
     */
    @Implementation
    fun startActivityAndCollapse(pendingIntent: PendingIntent) = pendingIntent.send()
}

/** The system's TUN device: takes the routing as given; establish() hands out a plain file's descriptor. */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject lateinit var builder: VpnService.Builder

    /**
     * Each routing call returns the builder unchanged, so the service's chained setup runs without
     * recording anything.
     */
    @Implementation fun addDisallowedApplication(packageName: String) = builder
    @Implementation fun addAddress(address: String, prefixLength: Int) = builder
    @Implementation fun addDnsServer(address: String) = builder
    @Implementation fun addRoute(address: String, prefixLength: Int) = builder

    /**
     * Each establish opens a new empty temp file read-write, which the service then uses as its
     * TUN descriptor.
     */
    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}

/**
 * The VPN through the app's vpnGateModule: the feature and the IPC client talk to the real
 * V2RayVpnService (the core and tun2socks are the stand-ins); the test plays the system that
 * starts and binds services.
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own (native graphics): singletons such as the VPN service manager outlive a test
// class in a shared sandbox and left this job waiting on another class's state.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(
    application = Application::class,
    shadows = [ShadowVpnBuilder::class, ShadowTunDup::class, ShadowTileCollapse::class],
    instrumentedPackages = ["com.tencent.mmkv"],
)
class VpnConnectionTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The remarks in the JSON are what the connected test reads back through the IPC client's
     * state.
     */
    private val config = ServerConfig(
        """{"remarks":"Amsterdam","outbounds":[{"tag":"proxy","settings":{"vnext":[{"address":"127.0.0.1","port":443,"users":[{"id":"u-1"}]}]}}]}""",
        "Amsterdam",
    )
    /**
     * One controller per test instance: setUp creates the service from it and tearDown destroys
     * it.
     */
    private val controller = Robolectric.buildService(V2RayVpnService::class.java)
    private lateinit var service: V2RayVpnService
    private lateinit var feature: VpnGateFeature
    private lateinit var ipc: V2RayIpcClient

    @Before
    fun setUp() {
        ShadowVpnService.setPrepareResult(null) // the user has granted the VPN permission
        MMKV.initialize(app, MMKVLogLevel.LevelNone) // as AngApplication does in every process
        // Koin must be running before the feature and the IPC client are fetched from it below.
        startKoin { androidContext(app); modules(vpnGateModule) }
        service = controller.create().get()
        // Robolectric hands this binder to any bindService for the service's component, so the IPC
        // client binds to the very instance the test drives.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, V2RayVpnService::class.java), service.onBind(Intent()),
        )
        feature = get(VpnGateFeature::class.java)
        ipc = get(V2RayIpcClient::class.java)
        // The bind is delivered only when the loopers run, which awaitRegistered does.
        ipc.bind()
        awaitRegistered()
    }

    @After
    fun tearDown() {
        controller.destroy()
        awaitCoreStopped() // the core (a process-wide singleton) is still there for the next test
        stopKoin()
    }

    /** Idles the main looper until [done], for up to 15 s of real time (the service works on its own threads). */
    private fun awaitUntil(done: () -> Boolean) {
        // Uses real time rather than looper time because the service's own threads move only with
        // the clock. The loop polls every 20 ms and returns when time runs out even if done never
        // holds, which leaves the failure to the caller's assertion.
        val until = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun awaitStatus(status: VpnConnectionStatus) {
        awaitUntil { feature.connectionState.value == status }
        // Checked again after the wait, so a timeout fails showing the expected and the actual
        // status.
        assertEquals(status, feature.connectionState.value)
    }

    /**
     * Lets the service take the clients bound so far before anything starts: the bind is delivered on
     * the main looper, the registration on the service's IPC thread. Its reply is a snapshot sent from
     * that thread, which a state broadcast sent meanwhile from a start's thread can overtake, leaving
     * the client with the older state.
     */
    private fun awaitRegistered() {
        shadowOf(Looper.getMainLooper()).idle()
        val ipcThread = V2RayVpnService::class.java.getDeclaredField("ipcThread")
            .apply { isAccessible = true }.get(service) as HandlerThread
        shadowOf(ipcThread.looper).idle()
        // Idled again so anything the IPC thread posted back to the main thread is delivered
        // before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The service reports Disconnected once it has asked the core to stop; the core stops later, on a
     * thread of V2RayServiceManager's own. A start in between finds the core still running and keeps it
     * (no stored server needed), and the stop then ends it and its shutdown callback stops whichever
     * service is current, with no error. So a stop is awaited until the core is down as well.
     */
    private fun awaitCoreStopped() {
        fun field(name: String) = V2RayServiceManager::class.java.getDeclaredField(name)
            .apply { isAccessible = true }.get(V2RayServiceManager)
        val shuttingDown = field("isShuttingDown") as AtomicBoolean
        // coreController is a Kotlin lazy property, so its backing field carries the $delegate
        // suffix. Checking isInitialized first avoids creating the core just to ask whether it
        // runs.
        @Suppress("UNCHECKED_CAST") val core = field("coreController\$delegate") as Lazy<CoreController>
        // Stopped means no shutdown is in progress and there is either no core yet or a core that
        // is not running.
        val stopped = { !shuttingDown.get() && !(core.isInitialized() && core.value.isRunning) }
        awaitUntil(stopped)
        assertTrue("the core is still running", stopped())
    }

    /** What the system does with the app's startForegroundService. */
    private fun deliverStart() {
        // Takes the intent the app's startForegroundService queued; the assertion catches a start
        // aimed at any other service.
        val started = shadowOf(app).nextStartedService
        assertEquals(V2RayVpnService::class.java.name, started.component?.className)
        // Passed to the service by hand with flags 0 and start id 1, as the system would.
        service.onStartCommand(started, 0, 1)
    }

    private fun connect() {
        runBlocking { feature.connect(config) }
        deliverStart()
        // The start must be delivered before Connected can arrive, which is why these three steps
        // run in this order.
        awaitStatus(VpnConnectionStatus.Connected)
    }

    @Test
    fun connectComesBackConnectedAndBothTheAppAndTheNotificationStopIt() {
        connect()
        assertTrue(feature.isRunning())
        // The remarks come from the config's JSON, carried across to the client in the IPC state.
        assertEquals("Amsterdam", ipc.state.value.remarks)

        runBlocking { feature.disconnect() }
        awaitStatus(VpnConnectionStatus.Disconnected)
        // Disconnected arrives before the core has stopped. Without this wait, the second connect
        // could find the old core still running.
        awaitCoreStopped()
        assertFalse(V2RayServiceLauncher.isRunning(app))

        connect()
        val notifications = app.getSystemService(NotificationManager::class.java)!!.activeNotifications
        // The foreground notification has exactly one action, and sending its intent must end the
        // connection just as the app's disconnect does.
        notifications.single { it.id == V2RayServiceLauncher.NOTIFICATION_ID }.notification.actions.single().actionIntent.send()
        awaitStatus(VpnConnectionStatus.Disconnected)
        assertFalse(feature.isRunning())
    }

    @Test
    fun aStartWithoutAStoredServerEndsDisconnectedWithTheCoreError() {
        runBlocking { feature.connect(config) }
        // Cleared after connect queues the start but before the start is delivered, so the service
        // runs with no stored server.
        feature.clearStoredConfig()
        deliverStart()
        // The core error is awaited on the IPC state first, and the status must still end
        // Disconnected afterwards.
        awaitUntil { ipc.state.value.error != null }
        assertEquals("core_start_failed", ipc.state.value.error)
        awaitStatus(VpnConnectionStatus.Disconnected)
    }

    @Test
    fun quickSettingsTileShowsTheStateStopsAndAsksTheAppToConnect() {
        // A tile service created by hand. onStartListening makes it a client of the service, which
        // awaitRegistered then completes before connecting.
        val tileService = Robolectric.buildService(QSTileService::class.java).create().get()
        tileService.onStartListening()
        awaitRegistered()
        connect()
        // Idled so the state reaches the tile before its state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Tile.STATE_ACTIVE, tileService.qsTile.state)

        // A click while the tile is active stops the VPN.
        tileService.onClick()
        awaitStatus(VpnConnectionStatus.Disconnected)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Tile.STATE_INACTIVE, tileService.qsTile.state)

        // A click while inactive does not connect on its own; it opens an activity whose intent
        // carries the permission-request extra, sent through ShadowTileCollapse.
        tileService.onClick()
        val opened = shadowOf(app).nextStartedActivity
        assertTrue(opened.getBooleanExtra("extra_request_vpn_permission", false))
    }
}
