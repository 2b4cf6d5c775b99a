// Stand-in for the Xray core (libv2ray, gomobile AAR, not served): an engine that runs no tunnel.
// It keeps the environment it was given, marks the loop running and reports startup and shutdown
// to the app's callback; its traffic counters stay at zero because it moves no traffic.
package libv2ray

interface CoreCallbackHandler {
    fun startup(): Long
    fun shutdown(): Long
    fun onEmitStatus(status: Long, message: String?): Long
}

class CoreController internal constructor(private val callback: CoreCallbackHandler) {
    @Volatile
    var isRunning: Boolean = false
        private set

    private val counters = HashMap<String, Long>()

    /**
     * The config and descriptor are ignored, so a malformed config never fails here, unlike the
     * real core, whose startLoop throws.
     */
    fun startLoop(configContent: String, tunFd: Int) {
        if (isRunning) return
        isRunning = true
        callback.startup()
    }

    fun stopLoop() {
        if (!isRunning) return
        isRunning = false
        callback.shutdown()
    }

    /** Returns and resets the counter of [tag] in [direct] ("uplink"/"downlink"). */
    fun queryStats(tag: String, direct: String): Long = synchronized(counters) {
        counters.remove("$tag>>>$direct") ?: 0L
    }
}

object Libv2ray {
    @Volatile
    private var envPath: String? = null

    @JvmStatic
    fun initCoreEnv(envPath: String, key: String) {
        this.envPath = envPath
    }

    @JvmStatic
    fun newCoreController(callback: CoreCallbackHandler): CoreController = CoreController(callback)
}
