// Stand-in for the Varioqub SDK (com.yandex.varioqub, not served): the members the app calls.
// Flags come from this machine, not a server: a fetch reads the system properties named
// "varioqub.<flag>" (e.g. -Dvarioqub.weekly_tarrif=1_99), which runs and tests set, and keeps them
// in the SDK's preferences; activateConfig makes the fetched flags the ones getString answers,
// before the XML defaults set by setDefaults and the caller's default.
package com.yandex.varioqub.config

import android.content.Context
import com.yandex.varioqub.appmetricaadapter.AppMetricaAdapter
import com.yandex.varioqub.config.impl.ConfigStorage
import java.util.UUID
import org.json.JSONObject

object Varioqub {
    private const val SOURCE_PREFIX = "varioqub."
    private const val KEY_FETCHED = "fetched"
    private const val KEY_FETCHED_AT = "fetched_at"
    private const val KEY_ID = "id"

    private var storage: ConfigStorage? = null
    private var throttleMillis = 0L
    private var defaults: Map<String, Any> = emptyMap()
    @Volatile private var active: Map<String, String> = emptyMap()

    @JvmStatic
    fun init(settings: VarioqubSettings, adapter: AppMetricaAdapter, context: Context) {
        storage = ConfigStorage(context.applicationContext)
        throttleMillis = settings.throttleIntervalSeconds * 1000
    }

    /** Flag defaults from an XML resource of `<entry><key>…</key><value>…</value></entry>`. */
    @JvmStatic
    fun setDefaults(xmlResId: Int) {
        val storage = storage ?: return
        storage.defaultsResId = xmlResId
        defaults = storage.loadDefaults()
    }

    /** Fails with REQUEST_THROTTLED when the last fetch is newer than the throttle interval. */
    @JvmStatic
    fun fetchConfig(listener: OnFetchCompleteListener) {
        // The listener is called at once on the calling thread, whereas the SDK answers after a
        // network request.
        val prefs = storage?.getPreferences()
            ?: return listener.onError("Varioqub is not initialized", FetchError.INTERNAL_ERROR)
        val now = System.currentTimeMillis()
        val fetchedAt = prefs.getLong(KEY_FETCHED_AT, 0L)
        if (fetchedAt != 0L && now - fetchedAt < throttleMillis) {
            return listener.onError("Fetch throttled", FetchError.REQUEST_THROTTLED)
        }
        val fetched = JSONObject()
        System.getProperties().stringPropertyNames()
            .filter { it.startsWith(SOURCE_PREFIX) }
            .forEach { fetched.put(it.removePrefix(SOURCE_PREFIX), System.getProperty(it)) }
        prefs.edit().putString(KEY_FETCHED, fetched.toString()).putLong(KEY_FETCHED_AT, now).commit()
        listener.onSuccess()
    }

    /** Activates the last fetched flags (also those of an earlier run). */
    @JvmStatic
    fun activateConfig(onActivated: () -> Unit) {
        val json = JSONObject(storage?.getPreferences()?.getString(KEY_FETCHED, null) ?: "{}")
        active = json.keys().asSequence().associateWith { json.getString(it) }
        onActivated()
    }

    @JvmStatic
    fun getString(key: String, default: String): String =
        active[key] ?: defaults[key]?.toString() ?: default

    /** This install's Varioqub id. */
    @JvmStatic
    fun getId(): String {
        val prefs = storage?.getPreferences() ?: return ""
        return prefs.getString(KEY_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_ID, it).commit() }
    }
}

class VarioqubSettings private constructor(val clientId: String, val throttleIntervalSeconds: Long) {
    class Builder(private val clientId: String) {
        private var throttleIntervalSeconds = 0L
        fun withThrottleInterval(seconds: Long) = apply { throttleIntervalSeconds = seconds }
        fun build() = VarioqubSettings(clientId, throttleIntervalSeconds)
    }
}

interface OnFetchCompleteListener {
    fun onSuccess()
    fun onError(message: String, error: FetchError)
}

enum class FetchError { REQUEST_THROTTLED, INTERNAL_ERROR }
