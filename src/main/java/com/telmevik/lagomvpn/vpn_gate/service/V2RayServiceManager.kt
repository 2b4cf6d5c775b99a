/*
 * Runs a libv2ray core for a VPN service and keeps its foreground notification. startCoreLoop
 * reads the selected server id from MMKV, loads its ServerConfig, builds the final core config and
 * starts the controller loop. After a successful start it polls the downlink counters of
 * whitelist-tagged outbounds to keep the public bypassActive flag current. The notification's stop
 * button sends a package-bound broadcast back to this object's receiver, which stops the service.
 * serviceControl must be set before starting, notifying or cancelling, and atomic flags keep
 * core-environment setup single and stop out of overlapping runs.
 */
package com.telmevik.lagomvpn.vpn_gate.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.SystemClock
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.telmevik.lagomvpn.extensions.coroutines.TaggedJobsStore
import com.telmevik.lagomvpn.vpn_gate.dto.ConfigBuilder
import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import com.telmevik.lagomvpn.vpn_gate.util.MmkvManager
import com.telmevik.lagomvpn.vpn_gate.util.Utils
import com.telmevik.resources.R
import com.tencent.mmkv.MMKV

import go.Seq

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import libv2ray.CoreCallbackHandler
import libv2ray.CoreController
import libv2ray.Libv2ray

object V2RayServiceManager {
    /**
     * Volatile because it is read from IO coroutines, from the broadcast receiver and from core
     * callbacks. Every method that needs the Service returns early when this is null.
     */
    @Volatile
    var serviceControl: ServiceControl? = null

    /**
     * Created on first access with V2RayCallback attached. stopV2rayPoint reads it only after
     * ensureCoreEnv has run, so the core environment exists before the controller is first used
     * there.
     */
    private val coreController: CoreController by lazy {
        Libv2ray.newCoreController(V2RayCallback())
    }

    /**
     * The SupervisorJob keeps a failed monitor or stop coroutine from cancelling the scope and the
     * other jobs in it.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + TaggedJobsStore())
    private var mBuilder: NotificationCompat.Builder? = null
    private var mNotificationManager: NotificationManager? = null
    private val mMsgReceive = ReceiveMessageHandler()
    private var isReceiverRegistered: Boolean = false
    private const val NOTIFICATION_ID = 1
    private const val NOTIFICATION_PENDING_INTENT_CONTENT = 0
    private const val NOTIFICATION_PENDING_INTENT_STOP_V2RAY = 1
    /**
     * Worked example with a 10 s poll: if downlink was last seen at t=20 s, the check at t=80 s
     * gives a difference of 60000, which is still inside the window. The check at t=90 s gives
     * 70000, so bypassActive turns false.
     */
    private const val BYPASS_ACTIVE_WINDOW_MS = 60000L
    private const val BYPASS_POLL_INTERVAL_MS = 10000L
    private const val WL_OUTBOUND_TAG_PREFIX = "WL-0"

    /**
     * Multi-process mode lets other processes of the app read the same "MAIN" store, such as the
     * one that writes SELECTED_SERVER.
     */
    private val mainStorage by lazy {
        MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE)
    }

    private val coreEnvInitialized = AtomicBoolean(false)

    /**
     * compareAndSet lets only the first caller in the process set the Seq context and initialise
     * the core environment. Later or concurrent callers skip it.
     */
    private fun ensureCoreEnv(service: Service) {
        if (coreEnvInitialized.compareAndSet(false, true)) {
            Seq.setContext(service.applicationContext)
            Libv2ray.initCoreEnv(Utils.userAssetPath(service), Utils.getDeviceIdForXUDPBaseKey())
        }
    }

    /**
     * Registers the BroadcastReceiver that handles the stop action.
     * @param service The Service instance in which the receiver is to be registered.
     */
    fun registerReceiver(service: Service) {
        // The flag makes repeated registration a no-op.
        if (isReceiverRegistered) return
        try {
            // The action must match the stop intent built in showNotification.
            val mFilter = IntentFilter("com.v2ray.ang.action.service")
            // Not exported, so the receiver gets only broadcasts from this app. The stop intent is
            // bound to the app's package for this reason.
            ContextCompat.registerReceiver(
                service,
                mMsgReceive,
                mFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            isReceiverRegistered = true
        } catch (e: Exception) {
            Log.e("com.telmevik.lagomvpn", "Error registering receiver", e)
        }
    }

    /**
     * Unregisters the BroadcastReceiver.
     * @param service The Service instance from which the receiver is to be unregistered.
     */
    fun unregisterReceiver(service: Service) {
        if (!isReceiverRegistered) return
        try {
            service.unregisterReceiver(mMsgReceive)
            isReceiverRegistered = false
        } catch (e: Exception) {
            Log.e("com.telmevik.lagomvpn", "Error unregistering receiver", e)
        }
    }

    // region v2ray lifecycle

    private val isStarting = AtomicBoolean(false)

    /**
     * Starts the V2Ray core service.
     * Loads the selected server configuration and launches the v2ray core loop.
     * @return True if the core started and the configuration applied; false on any error.
     */
    suspend fun startCoreLoop(): Boolean {
        val service = serviceControl?.getService() ?: return false
        ensureCoreEnv(service)

        // Проверка, не запущен ли уже
        if (!isStarting.compareAndSet(false, true)) {
            Log.d("V2RayService", "Already starting")
            return coreController.isRunning
        }

        try {
            // If the core is already running, it returns true without changing currentConfig or
            // restarting the bypass monitor.
            if (coreController.isRunning) return true

            // A missing or blank selected id, or an id with no stored config, ends the start with
            // false.
            val serverId = mainStorage.decodeString("SELECTED_SERVER") ?: return false
            if (serverId.isBlank()) return false

            val config = MmkvManager.decodeServerConfig(serverId) ?: return false

            val logPath = File(service.cacheDir, "xray_logs").absolutePath
            // Building the config runs on the Default dispatcher, keeping that work off the IO
            // threads.
            val finalConfig = withContext(Dispatchers.Default) {
                ConfigBuilder.build(config, logPath)
            }

            withContext(Dispatchers.IO) {
                coreController.startLoop(finalConfig, 0)
            }

            // Success is judged by the controller's running state after startLoop returns, not by
            // any return value from startLoop.
            return if (coreController.isRunning) {
                currentConfig = config
                // The monitor starts only after a successful start. It watches the whitelist tags
                // found in the stored full config JSON.
                startBypassMonitor(parseWhitelistOutboundTags(config.fullConfigJson))
                Log.i("V2RayService", "✅ Ядро запущено")
                true
            } else {
                Log.e("V2RayService", "❌ Ядро не запустилось")
                false
            }
        } catch (e: Exception) {
            Log.e("V2RayService", "❌ Ошибка", e)
            return false
        } finally {
            // This runs on every exit, including the early returns inside try, so a later start is
            // never locked out.
            isStarting.set(false)
        }
    }

    private val isShuttingDown = AtomicBoolean(false)

    /**
     * Stops the bypass monitor first, then stops the core asynchronously, so the method returns
     * before the core has stopped. If the environment was never set up, the lazy controller is not
     * touched. A call made while a stop is still pending is dropped.
     */
    fun stopV2rayPoint() {
        stopBypassMonitor()
        if (!coreEnvInitialized.get()) return
        if (!isShuttingDown.compareAndSet(false, true)) return

        serviceScope.launch(Dispatchers.Default) {
            if (coreController.isRunning) {
                // runCatching swallows any stop error, so the shutdown flag below is always reset.
                runCatching {
                    withTimeoutOrNull(3000.milliseconds) {
                        coreController.stopLoop()
                    }
                }
            }
            isShuttingDown.set(false)
        }
    }
    // endregion v2ray lifecycle

    // region bypass tracking

    /**
     * Whether downlink traffic went through the whitelist outbounds recently.
     */
    @Volatile
    var bypassActive: Boolean = false
        /**
         * Setting the same value again does nothing. Only a real change notifies serviceControl.
         */
        private set(value) {
            if (field == value) return
            field = value
            serviceControl?.onDaemonStateChanged()
        }

    @Volatile
    private var bypassMonitorJob: Job? = null

    /**
     * The lenient parser, which ignores unknown keys, is used to read outbound tags from the
     * stored config JSON.
     */
    private val statsJson = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * startCoreLoop sets this only after a successful start.
     */
    @Volatile
    var currentConfig: ServerConfig? = null

    /**
     * Returns the tags of the config's outbounds that start with the whitelist prefix;
     * empty if the config can't be parsed.
     */
    private fun parseWhitelistOutboundTags(configJson: String): List<String> {
        // Example: outbound tags "proxy", "WL-01" and "direct" give ["WL-01"]. Outbounds without a
        // string tag are skipped. A parse error, or an outbound that is not an object, gives an
        // empty list.
        return runCatching {
            statsJson.parseToJsonElement(configJson).jsonObject["outbounds"]
                ?.jsonArray.orEmpty()
                .mapNotNull { it.jsonObject["tag"]?.jsonPrimitive?.contentOrNull }
                .filter { it.startsWith(WL_OUTBOUND_TAG_PREFIX) }
        }.getOrDefault(emptyList())
    }

    /**
     * Polls the downlink stats of the whitelist outbounds and keeps the bypass marked active
     * while downlink was seen within the last window.
     */
    private fun startBypassMonitor(wlOutboundTags: List<String>) {
        // Cancelling the previous job keeps only one poller per start, and the flag restarts from
        // false.
        bypassMonitorJob?.cancel()
        bypassActive = false
        // With no whitelist outbounds, no job is launched and bypass stays inactive.
        if (wlOutboundTags.isEmpty()) return

        bypassMonitorJob = serviceScope.launch {
            // Initial read of the counters; the values are not used
            wlOutboundTags.forEach { tag ->
                runCatching { coreController.queryStats(tag, "downlink") }
            }
            // Stays null until the first positive downlink, so bypassActive remains false until
            // then.
            var lastDownlinkAt: Long? = null

            // Polling ends when the job is cancelled or the core stops running.
            while (isActive && coreController.isRunning) {
                delay(BYPASS_POLL_INTERVAL_MS)

                // The check stops at the first tag with positive downlink. A failing query counts
                // as zero.
                val hasDownlink = wlOutboundTags.any { tag ->
                    runCatching { coreController.queryStats(tag, "downlink") }.getOrDefault(0L) > 0L
                }
                // elapsedRealtime is monotonic, so wall-clock changes do not affect the window.
                val now = SystemClock.elapsedRealtime()
                if (hasDownlink) {
                    lastDownlinkAt = now
                }

                // It is true only if downlink was seen at most BYPASS_ACTIVE_WINDOW_MS ago. The
                // setter fires the state callback only on a change.
                bypassActive =
                    lastDownlinkAt != null && (now - lastDownlinkAt) <= BYPASS_ACTIVE_WINDOW_MS
            }
        }
    }

    /**
     * Clears the job reference and resets the flag, so the UI sees bypass as inactive right after
     * a stop.
     */
    private fun stopBypassMonitor() {
        bypassMonitorJob?.cancel()
        bypassMonitorJob = null
        bypassActive = false
    }
    // endregion bypass tracking

    /**
     * Shows the notification
     */
    fun showNotification(): Boolean {
        val service = serviceControl?.getService() ?: return false
        // The app may have no launch intent. In that case the notification has no tap action.
        val startMainIntent = service.packageManager.getLaunchIntentForPackage(service.packageName)
        val contentPendingIntent = startMainIntent?.let {
            PendingIntent.getActivity(
                service, NOTIFICATION_PENDING_INTENT_CONTENT, it,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // Key 4 is the value ReceiveMessageHandler checks to stop the service. Binding the intent
        // to the package matches the non-exported receiver.
        val stopV2RayIntent = Intent("com.v2ray.ang.action.service")
        stopV2RayIntent.setPackage("com.telmevik.lagomvpn")
        stopV2RayIntent.putExtra("key", 4)
        // The request codes differ from the content intent's, so the two PendingIntents stay
        // distinct. FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        val stopV2RayPendingIntent = PendingIntent.getBroadcast(
            service,
            NOTIFICATION_PENDING_INTENT_STOP_V2RAY,
            stopV2RayIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Called on every show. Android keeps the settings of an already-created channel, so
        // changes below only apply to a fresh channel.
        val channelId = createNotificationChannel()

        // The builder is kept until cancelNotification clears it.
        mBuilder = NotificationCompat.Builder(service, channelId)
            .setSmallIcon(R.drawable.ic_planet)
            .setContentText(service.getString(R.string.vpn_working))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setShowWhen(false)
            .setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setSilent(true)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
            .setContentIntent(contentPendingIntent)
            .addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                service.getString(R.string.stop),
                stopV2RayPendingIntent
            )
        // Any Throwable from startForeground is logged and reported as false instead of crashing
        // the caller.
        return try {
            ServiceCompat.startForeground(
                service,
                NOTIFICATION_ID,
                mBuilder!!.build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED
            )
            true
        } catch (e: Throwable) {
            Log.e("com.telmevik.lagomvpn", "startForeground failed", e)
            false
        }
    }

    /**
     * Creates the notification channel.
     * @return The channel ID.
     */
    private fun createNotificationChannel(): String {
        val channelId = "LAGOM_VPN_ID"
        val channelName = "Lagom VPN Background Service"
        val chan = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_NONE
        )
        chan.lightColor = Color.DKGRAY
        chan.importance = NotificationManager.IMPORTANCE_NONE
        chan.lockscreenVisibility = Notification.VISIBILITY_SECRET
        chan.enableLights(false)
        chan.enableVibration(false)
        chan.setShowBadge(false)
        chan.setSound(null, null)
        // With no service, no manager can be obtained and the channel is not created. Its id is
        // still returned.
        getNotificationManager()?.createNotificationChannel(chan)
        return channelId
    }

    /**
     * Cancels the notification.
     */
    fun cancelNotification() {
        val service = serviceControl?.getService() ?: return
        // Leaves the foreground state and removes the notification together.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        mBuilder = null
    }

    /**
     * The manager is fetched once from the first available service and cached after that.
     */
    private fun getNotificationManager(): NotificationManager? {
        if (mNotificationManager == null) {
            val service = serviceControl?.getService() ?: return null
            mNotificationManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return mNotificationManager
    }

    private class ReceiveMessageHandler : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            // Intents without the key default to 0 and are ignored.
            val key = intent?.getIntExtra("key", 0) ?: 0
            if (key == 4) {
                serviceControl?.stopService()
            }
        }
    }

    /**
     * Direct callback handler from the V2Ray Core.
     * Mobile's libxray callback handler.
     */
    private class V2RayCallback : CoreCallbackHandler {
        /**
         * Called when the V2Ray core starts up.
         * @return 0 for success, any other value for failure.
         */
        override fun startup(): Long {
            // Only logs and always reports success.
            Log.i("V2RayCallback", "V2Ray core has started successfully.")
            return SUCCESS
        }

        /**
         * Called when the V2Ray core shuts down.
         * @return 0 for success, any other value for failure.
         */
        override fun shutdown(): Long {
            // A core shutdown stops the whole service through serviceControl. Without
            // serviceControl, or if stopping throws, it returns FAILURE.
            val serviceControl =
                serviceControl ?: return FAILURE
            return try {
                serviceControl.stopService()
                Log.d("com.telmevik.lagomvpn", "V2Ray core shuts down")
                SUCCESS
            } catch (e: Exception) {
                Log.e("com.telmevik.lagomvpn", e.toString())
                FAILURE
            }
        }

        /**
         * Called when the V2Ray core emits status messages.
         * @param status Status code.
         * @param message Status message.
         * @return 0 for success, any other value for failure.
         */
        override fun onEmitStatus(status: Long, message: String?): Long {
            // Null messages are not logged, and every status is acknowledged with SUCCESS.
            if (message != null) {
                Log.d("V2RayCallback", "Core status message: $message")
            }
            return SUCCESS
        }

        /**
         * These are the return codes the core callbacks hand back: 0 for success and -1 for
         * failure.
         */
        companion object {
            /**
             * Success value to be returned from callback functions.
             */
            private const val SUCCESS = 0L

            /**
             * Failure value to be returned from callback functions.
             */
            private const val FAILURE = -1L
        }
    }
}
