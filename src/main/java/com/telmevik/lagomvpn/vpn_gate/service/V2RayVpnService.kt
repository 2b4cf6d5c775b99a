/*
 * Runs the device-wide VPN: it builds a TUN interface, starts the proxy core through
 * V2RayServiceManager, then hands a duplicate of the TUN descriptor to TProxyService, which
 * forwards traffic to a local SOCKS5 port. Setup and teardown run as coroutines on serviceScope
 * and are serialized by tunnelMutex. The stopping flag and tunnelGeneration together decide
 * whether a pending teardown still applies. Bound clients register through a Messenger and receive
 * state snapshots whenever daemonState changes, so UI processes can follow progress without
 * sharing memory.
 */
package com.telmevik.lagomvpn.vpn_gate.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.ParcelFileDescriptor
import android.os.StrictMode
import android.util.Log

import com.telmevik.lagomvpn.extensions.isPPlus
import com.telmevik.lagomvpn.extensions.coroutines.TaggedJobsStore
import com.telmevik.lagomvpn.vpn_gate.util.MyContextWrapper
import com.telmevik.lagomvpn.vpn_gate.util.SocksCredentials
import com.telmevik.lagomvpn.vpn_gate.util.Utils
import com.tencent.mmkv.MMKV

import hev.htproxy.TProxyService

import java.io.File
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Implements ServiceControl so that V2RayServiceManager can start, stop and query this service
 * through serviceControl, which is set in onCreate and cleared in onDestroy.
 */
class V2RayVpnService : VpnService(), ServiceControl {
    /**
     * SupervisorJob keeps one failed setup or teardown coroutine from cancelling the others; the
     * scope is cancelled only after the final teardown in onDestroy completes.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + TaggedJobsStore())
    /**
     * Held by every coroutine that opens or closes the TUN interface or the tunnel, so a setup and
     * a stop never interleave their steps.
     */
    private val tunnelMutex = Mutex()
    /**
     * Set only by the first stopV2Ray call and cleared by setup(); while it is true, further stop
     * requests are ignored.
     */
    private val stopping = AtomicBoolean(false)
    /**
     * lateinit, so every access outside setup first checks isInitialized; it stays uninitialized
     * until the first successful establish().
     */
    @Volatile private lateinit var mInterface: ParcelFileDescriptor
    private var hevService: TProxyService? = null
    /**
     * A dup of mInterface's descriptor owned by the tunnel; closing it does not close mInterface,
     * and the reverse also holds.
     */
    @Volatile private var hevTunFd: ParcelFileDescriptor? = null
    // Bumped by each setup(); a teardown acts only if no setup came after the stop that issued it.
    @Volatile private var tunnelGeneration: Int = 0

    // 0 = idle, 1 = starting, 2 = running, 3 = stopping
    @Volatile private var daemonState: Int = 0
    @Volatile private var lastError: String? = null

    /**
     * Copy-on-write, so broadcastState can iterate while the IPC thread adds or removes clients.
     */
    private val clients = CopyOnWriteArraySet<Messenger>()
    /**
     * Dedicated looper for client messages, so registration never waits on the main thread; it is
     * quit in onDestroy.
     */
    private val ipcThread = HandlerThread("v2ray-ipc").apply { start() }
    private val ipcHandler =
        object : Handler(ipcThread.looper) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // register client
                    1 -> {
                        // A register message without a replyTo has nowhere to send state, so it is
                        // dropped.
                        val replyTo = msg.replyTo ?: return
                        clients.add(replyTo)
                        replyState(msg.replyTo) // тут Message уже платформенный
                    }

                    // unregister client
                    2 -> msg.replyTo?.let { clients.remove(it) }
                }
            }
        }
    private val serverMessenger = Messenger(ipcHandler)

    /**
     * The system binds with SERVICE_INTERFACE and must receive VpnService's own binder; every
     * other bind gets the Messenger for the state protocol.
     */
    override fun onBind(intent: Intent): IBinder? {
        if (intent.action == SERVICE_INTERFACE) return super.onBind(intent)
        return serverMessenger.binder
    }

    // 10 = state message
    private fun stateMessage(): Message =
        Message.obtain(null, 10).apply {
            // Snapshot of the fields at the moment of sending; a client registering mid-setup
            // receives state 1 immediately, and later changes arrive through broadcastState.
            data =
                Bundle().apply {
                    putInt("state", daemonState)
                    putString("error", lastError)
                    putString("remarks", V2RayServiceManager.currentConfig?.remarks)
                    putBoolean("bypass_active", V2RayServiceManager.bypassActive)
                }
        }

    /**
     * A send that throws means the client process is gone, so it is removed rather than retried.
     */
    private fun replyState(to: Messenger?) {
        to?.let { m -> runCatching { m.send(stateMessage()) }.onFailure { clients.remove(m) } }
    }

    /**
     * Failed clients are collected first and removed after the loop, so every live client still
     * receives this round.
     */
    private fun broadcastState() {
        val dead = mutableListOf<Messenger>()
        clients.forEach { m ->
            runCatching { m.send(stateMessage()) }.onFailure { dead.add(m) }
        }
        dead.forEach { clients.remove(it) }
    }

    //region Network

    private val settingsStorage by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }

    /**
     * Any network with internet access that is not restricted qualifies as the transport the VPN
     * reports as underlying.
     */
    private val defaultNetworkRequest by lazy {
        NetworkRequest.Builder().apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
        }.build()
    }

    private val connectivity by lazy { getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }

    /**
     * Flips to true only when requestNetwork did not throw, so onDestroy unregisters only a
     * callback that was actually registered.
     */
    private var networkCallbackRegistered = false

    /**
     * Keeps the VPN's underlying network matched to the current transport, so the system sees the
     * real network's capabilities, such as metering, through the VPN.
     */
    private val defaultNetworkCallback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                setUnderlyingNetworks(arrayOf(network))
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                setUnderlyingNetworks(arrayOf(network))
            }

            override fun onLost(network: Network) {
                // Passing null lets the system fall back to tracking the default network until
                // another one becomes available.
                setUnderlyingNetworks(null)
            }
        }
    }

    //endregion

    //region Lifecycle

    override fun onCreate() {
        super.onCreate()
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        // Hands this instance to the manager before any start command can arrive.
        V2RayServiceManager.serviceControl = this
        V2RayServiceManager.registerReceiver(this)

        daemonState = 0
        lastError = null
    }

    override fun onRevoke() {
        stopV2Ray()
    }

    /**
     * Closes the TUN synchronously so traffic stops at once; the core and tunnel shutdown then
     * runs in a NonCancellable coroutine under the mutex, and only when it finishes is
     * serviceScope cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        V2RayServiceManager.unregisterReceiver(this)
        V2RayServiceManager.cancelNotification()
        V2RayServiceManager.serviceControl = null
        closeTunInterface()

        ipcThread.quitSafely()

        if (isPPlus() && networkCallbackRegistered) {
            runCatching { connectivity.unregisterNetworkCallback(defaultNetworkCallback) }
            networkCallbackRegistered = false
        }

        serviceScope.launch {
            withContext(NonCancellable) {
                V2RayServiceManager.stopV2rayPoint()
                tunnelMutex.withLock {
                    stopHevTunnel()
                    closeVpnInterface()
                }
            }
        }.invokeOnCompletion { serviceScope.cancel() }
    }

    /**
     * If the foreground notification cannot be shown, the service stops with an error and returns
     * START_NOT_STICKY so the system does not restart it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!V2RayServiceManager.showNotification()) {
            stopV2Ray(error = "foreground_start_failed")
            return START_NOT_STICKY
        }
        startService()
        return START_STICKY
    }
    //endregion

    //region Setup / Start / Stop

    private fun setup() {
        // Clearing the flag lets a later stop run, and bumping the generation voids any teardown
        // that a stop queued before this setup.
        stopping.set(false)
        tunnelGeneration++
        if (prepare(this) != null) {
            // prepare() returns an intent when user consent is missing; a service cannot show that
            // prompt, so it stops.
            Log.w("VpnService", "Согласие на VPN отозвано — останавливаем сервис")
            stopV2Ray()
            return
        }

        daemonState = 1
        lastError = null
        broadcastState()

        // Order matters: any old tunnel and interface are cleared, then the new interface is
        // established, the core is started, and only then is the tunnel attached to the TUN
        // descriptor.
        serviceScope.launch {
            tunnelMutex.withLock {
                try {
                    stopHevTunnel()
                    closeVpnInterface()
                    val descriptor = createVpnInterface()
                    if (descriptor == null) {
                        Log.e("VpnService", "❌ createVpnInterface() вернул null — невозможно создать VPN!")
                        stopV2Ray("tun_establish_failed")
                        return@withLock
                    }
                    mInterface = descriptor
                    // Registers the network callback only after the interface exists, because
                    // setUnderlyingNetworks has effect only for an established VPN.
                    requestUnderlyingNetwork()

                    val coreStarted = V2RayServiceManager.startCoreLoop()
                    if (!coreStarted) {
                        Log.e("VpnService", "❌ Не удалось подготовить конфиг для HEV")
                        stopV2Ray("core_start_failed")
                        return@withLock
                    }

                    if (!runHevTunnel()) {
                        stopV2Ray("tunnel_start_failed")
                        return@withLock
                    }
                    // State 2 is reached only when the interface, the core and the tunnel all
                    // started; each failure path instead goes through stopV2Ray with its own error
                    // code.
                    daemonState = 2
                    lastError = null
                    broadcastState()
                    Log.i("VpnService", "✅ HEV туннель запущен")
                } catch (e: Exception) {
                    Log.e("VpnService", "❌ Ошибка в setup()", e)
                    // Exceptions with no message report their class name, so lastError is never
                    // null on this path.
                    stopV2Ray(error = e.message ?: e::class.java.simpleName)
                }
            }
        }
    }

    /**
     * Returns null when establish() fails, which setup() turns into the "tun_establish_failed"
     * error.
     */
    private fun createVpnInterface(): ParcelFileDescriptor? {
        val builder =
            Builder()
                .setSession("LagomVPN")
                .setMtu(VPN_MTU)
                .setBlocking(false)

        configureRouting(builder)

        // setMetered exists only from API 29, so older releases keep the platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setMetered(false)
        }

        Log.i("VpnService", "Создание VPN интерфейса...")

        return builder.establish().also {
            if (it == null) {
                Log.e("VpnService", "❌ builder.establish() вернул null!")
            } else {
                Log.i("VpnService", "✅ VPN интерфейс создан, FD = ${it.fd}")
            }
        }
    }

    private fun configureRouting(builder: Builder) {
        try {
            // Excluding this app keeps the core's own outbound connections off the TUN, so they do
            // not loop back through the VPN.
            builder.addDisallowedApplication(applicationContext.packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("VpnService", "Не удалось исключить собственное приложение из VPN", e)
        }

        builder.addAddress(PRIVATE_VLAN4_CLIENT, 30)
        builder.addDnsServer("1.1.1.1")
        builder.addDnsServer("8.8.8.8")
        builder.addRoute("0.0.0.0", 0)

        builder.addAddress(PRIVATE_VLAN6_CLIENT, 128)
        builder.addRoute("::", 0)
    }

    /**
     * Closes both descriptors, unlike closeTunInterface, which closes only mInterface; both are
     * called while the mutex is held.
     */
    private fun closeVpnInterface() {
        runCatching { hevTunFd?.close() }
        hevTunFd = null
        if (::mInterface.isInitialized) {
            runCatching { mInterface.close() }
        }
    }

    private fun requestUnderlyingNetwork() {
        if (isPPlus() && !networkCallbackRegistered) {
            runCatching {
                connectivity.requestNetwork(defaultNetworkRequest, defaultNetworkCallback)
                networkCallbackRegistered = true
            }
        }
    }

    /**
     * Returns false without throwing for a non-positive port, a config write failure, a closed TUN
     * or a start error, so setup can map each case to "tunnel_start_failed".
     */
    private suspend fun runHevTunnel(): Boolean =
        withContext(Dispatchers.IO) {
            // 10808 is passed to Utils.parseInt as the fallback value for the stored port string.
            val socksPort = Utils.parseInt(settingsStorage.decodeString("pref_socks_port"), "10808".toInt())
            if (socksPort <= 0) {
                Log.e("HEV", "❌ Некорректный socks порт: $socksPort")
                return@withContext false
            }

            val configFile = File(filesDir, "hev-main.yml")
            runCatching { configFile.writeText(buildHevConfig(socksPort)) }
                .onFailure {
                    Log.e("HEV", "❌ Не удалось записать конфиг HEV", it)
                    return@withContext false
                }

            // Clears any tunnel left from an earlier attempt before starting a new one.
            stopHevTunnel()
            // stopV2Ray closes mInterface without the mutex, so a stop arriving during setup makes
            // this check fail and aborts the start.
            if (!isTunInterfaceValid()) {
                Log.i("HEV", "Запуск HEV отменён: TUN-интерфейс закрыт")
                return@withContext false
            }
            runCatching {
                val tproxy = TProxyService()
                hevService = tproxy
                runCatching { hevTunFd?.close() }
                val tunFd = mInterface.fileDescriptor

                // The tunnel gets its own copy of the descriptor, so stopHevTunnel can close it
                // without touching mInterface.
                hevTunFd = ParcelFileDescriptor.dup(tunFd)
                val tunFdForHev = checkNotNull(hevTunFd) { "Failed to duplicate TUN fd" }
                    .fd

                Log.i("HEV", "Starting HEV with tunFd=$tunFdForHev config=${configFile.absolutePath}")
                tproxy.TProxyStartService(configFile.absolutePath, tunFdForHev)

                Log.i("HEV", "✅ HEV туннель запущен, порт=$socksPort")
            }.onFailure {
                // A failure after the TUN was closed is an expected result of a stop, so it is
                // logged at info level instead of as an error.
                if (!isTunInterfaceValid()) {
                    Log.i("HEV", "Запуск HEV прерван остановкой")
                } else {
                    Log.e("HEV", "❌ Ошибка запуска HEV", it)
                }
                return@withContext false
            }
            true
        }

    /**
     * Valid only if an interface was ever set and its descriptor has not been closed.
     */
    private fun isTunInterfaceValid(): Boolean {
        return ::mInterface.isInitialized && mInterface.fileDescriptor.valid()
    }

    /**
     * Failures are logged and returned rather than thrown, so teardown continues to
     * closeVpnInterface.
     */
    private fun stopHevTunnel(): Result<Unit> =
        runCatching {
            hevService?.TProxyStopService()
            hevService = null
            hevTunFd?.close()
            hevTunFd = null
        }.onFailure { Log.w("HEV", "Ошибка остановки HEV", it) }

    private fun buildHevConfig(socksPort: Int) = buildString {
        appendLine("tunnel:")
        appendLine("  mtu: $VPN_MTU")
        appendLine("socks5:")
        appendLine("  address: $LOCAL_SOCKS_HOST")
        appendLine("  port: $socksPort")
        appendLine("  udp: 'udp'")
        appendLine("  username: '${SocksCredentials.username}'")
        appendLine("  password: '${SocksCredentials.password}'")
        appendLine("misc:")
        appendLine("  log-file: stderr")
        appendLine("  log-level: warn")
    }

    /**
     * Publishes state 3 and closes the TUN immediately; stopping the core and the tunnel waits for
     * the mutex in a NonCancellable coroutine.
     */
    private fun stopV2Ray(error: String? = null) {
        if (!stopping.compareAndSet(false, true)) return
        daemonState = 3
        lastError = error
        broadcastState()
        V2RayServiceManager.cancelNotification()
        // Closing before waiting on the mutex makes an in-flight runHevTunnel see an invalid
        // interface and give up.
        closeTunInterface()
        val generation = tunnelGeneration

        serviceScope.launch {
            withContext(NonCancellable) {
                try {
                    tunnelMutex.withLock {
                        // If setup ran after this stop was issued, the generations differ and the
                        // new tunnel is left running.
                        if (generation == tunnelGeneration) {
                            V2RayServiceManager.stopV2rayPoint()
                            stopHevTunnel()
                            closeVpnInterface()
                        }
                    }
                } catch (e: Exception) {
                    Log.e(packageName, "Error in stopV2Ray sequence", e)
                } finally {
                    // A setup in between clears stopping, so the service reports idle and calls
                    // stopSelf only if no restart happened.
                    if (stopping.get()) {
                        markStopped()
                        stopSelf()
                    }
                }
            }
        }
    }

    /**
     * Closes only the TUN and leaves the tunnel and its duplicate descriptor for the mutex-guarded
     * teardown.
     */
    private fun closeTunInterface() {
        if (::mInterface.isInitialized) {
            runCatching { mInterface.close() }
        }
    }

    /**
     * lastError is left in place, so clients see state 0 together with the reason for the stop.
     */
    private fun markStopped() {
        daemonState = 0
        broadcastState()
    }
    //endregion

    //region ServiceControl
    override fun getService(): Service = this
    /**
     * Both calls return at once; the actual work runs in coroutines on serviceScope.
     */
    override fun startService() = setup()
    override fun stopService() = stopV2Ray()
    override fun onDaemonStateChanged() = broadcastState()
    //endregion

    override fun attachBaseContext(newBase: Context?) =
        super.attachBaseContext(
            newBase?.let {
                // Wraps the base context with the locale from Utils.getLocale() so this service's
                // resources follow that locale.
                MyContextWrapper.wrap(it, Utils.getLocale())
            },
        )

    /**
     * VPN_MTU is used by both the TUN builder and the tunnel config, so the two always agree on
     * the MTU.
     */
    companion object {
        private const val PRIVATE_VLAN4_CLIENT = "198.18.0.1"
        private const val VPN_MTU = 8500
        private const val LOCAL_SOCKS_HOST = "127.0.0.1"
        private const val PRIVATE_VLAN4_ROUTER = "198.18.0.2"
        private const val PRIVATE_VLAN6_CLIENT = "fd00::1"
    }
}
