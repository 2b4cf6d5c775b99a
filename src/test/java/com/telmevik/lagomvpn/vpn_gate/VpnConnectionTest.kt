package com.telmevik.lagomvpn.vpn_gate

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.test.core.app.ApplicationProvider
import com.telmevik.lagomvpn.vpn_gate.di.vpnGateModule
import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import com.telmevik.lagomvpn.vpn_gate.service.V2RayIpcClient
import com.telmevik.lagomvpn.vpn_gate.service.V2RayServiceLauncher
import com.telmevik.lagomvpn.vpn_gate.service.V2RayVpnService
import java.io.File
import kotlinx.coroutines.runBlocking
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowVpnService

/** The system's TUN device: takes the routing as given; establish() hands out a plain file's descriptor. */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject lateinit var builder: VpnService.Builder

    @Implementation fun addDisallowedApplication(packageName: String) = builder
    @Implementation fun addAddress(address: String, prefixLength: Int) = builder
    @Implementation fun addDnsServer(address: String) = builder
    @Implementation fun addRoute(address: String, prefixLength: Int) = builder

    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}

@RunWith(RobolectricTestRunner::class)
@Config(
    application = Application::class,
    shadows = [ShadowMMKV::class, ShadowVpnBuilder::class, ShadowTunDup::class],
    instrumentedPackages = ["com.tencent.mmkv"],
)
class VpnConnectionTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val config = ServerConfig(
        """{"remarks":"Amsterdam","outbounds":[{"tag":"proxy","settings":{"vnext":[{"address":"127.0.0.1","port":443,"users":[{"id":"u-1"}]}]}}]}""",
        "Amsterdam",
    )

    @Before
    fun setUp() {
        ShadowVpnService.setPrepareResult(null) // the user has granted the VPN permission
        startKoin { androidContext(app); modules(vpnGateModule) }
    }

    @After
    fun tearDown() {
        stopKoin()
        ShadowMMKV.reset()
    }

    private fun awaitStatus(feature: VpnGateFeature, status: VpnConnectionStatus) {
        val until = System.currentTimeMillis() + 5_000
        while (feature.connectionState.value != status && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(status, feature.connectionState.value)
    }

    @Test
    fun connectStartsTheServiceAndItsStateComesBackThroughTheIpcClient() {
        val service = Robolectric.buildService(V2RayVpnService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, V2RayVpnService::class.java), service.onBind(Intent()),
        )
        val feature = get<VpnGateFeature>(VpnGateFeature::class.java)
        get<V2RayIpcClient>(V2RayIpcClient::class.java).bind()

        runBlocking { feature.connect(config) }
        val started = shadowOf(app).nextStartedService
        assertEquals(V2RayVpnService::class.java.name, started.component?.className)
        service.onStartCommand(started, 0, 1)

        awaitStatus(feature, VpnConnectionStatus.Connected)
        assertTrue(feature.isRunning())
        assertTrue(V2RayServiceLauncher.isRunning(app))

        runBlocking { feature.disconnect() }
        awaitStatus(feature, VpnConnectionStatus.Disconnected)
        assertFalse(V2RayServiceLauncher.isRunning(app))
    }
}
