// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served): the members
// the app calls. Values come from this machine, not a server: a fetch reads the system properties
// named "remoteconfig.<key>" (e.g. -Dremoteconfig.base_url=http://127.0.0.1:8080/), which runs and
// tests set; activate makes the fetched values the ones get* answers.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseRemoteConfig private constructor() {
    private var settings = FirebaseRemoteConfigSettings(DEFAULT_FETCH_INTERVAL_SECONDS)
    private var fetched: Map<String, String> = emptyMap()
    private var active: Map<String, String> = emptyMap()
    private var fetchedAtMillis = 0L
    private val listeners = CopyOnWriteArrayList<ConfigUpdateListener>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** Fetches (unless the last fetch is newer than the minimum interval), then activates. */
    fun fetchAndActivate(): Task<Boolean> {
        fetch()
        return activate()
    }

    /** True when the activated values differ from those active before. */
    @Synchronized
    fun activate(): Task<Boolean> {
        val changed = active != fetched
        active = fetched
        // The returned task is already complete, whereas the SDK's tasks complete later, off the
        // calling thread.
        return Tasks.forResult(changed)
    }

    /** The active value, or "" when the key has none. */
    @Synchronized
    fun getString(key: String): String = active[key] ?: ""

    fun getBoolean(key: String): Boolean = getString(key).lowercase() in TRUE_VALUES

    /** Told of each fetch that changes values; the update still needs [activate]. */
    fun addOnConfigUpdateListener(listener: ConfigUpdateListener): ConfigUpdateListenerRegistration {
        listeners += listener
        return ConfigUpdateListenerRegistration { listeners -= listener }
    }

    /**
     * Reads system properties instead of asking the server, and calls the update listeners itself,
     * on the calling thread, with the changed keys; the SDK pushes updates over its real-time
     * connection and can call onError, which is never called here.
     */
    private fun fetch() {
        val updated = synchronized(this) {
            val now = System.currentTimeMillis()
            if (fetchedAtMillis != 0L && now - fetchedAtMillis < settings.minimumFetchIntervalInSeconds * 1000) {
                return
            }
            fetchedAtMillis = now
            val values = System.getProperties().stringPropertyNames()
                .filter { it.startsWith(SOURCE_PREFIX) }
                .associate { it.removePrefix(SOURCE_PREFIX) to System.getProperty(it).orEmpty() }
            val changedKeys = (values.keys + fetched.keys).filterTo(HashSet()) { values[it] != fetched[it] }
            fetched = values
            changedKeys
        }
        if (updated.isNotEmpty()) listeners.forEach { it.onUpdate(ConfigUpdate(updated)) }
    }

    companion object {
        private const val SOURCE_PREFIX = "remoteconfig."
        private const val DEFAULT_FETCH_INTERVAL_SECONDS = 12 * 60 * 60L
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
        private val instances = HashMap<String, FirebaseRemoteConfig>()

        /** One instance per Firebase app, dropped when the app is deleted. */
        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseRemoteConfig = synchronized(instances) {
            instances.getOrPut(app.name) {
                app.addLifecycleEventListener { name, _ -> synchronized(instances) { instances.remove(name) } }
                FirebaseRemoteConfig()
            }
        }
    }
}

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60L
        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()

class ConfigUpdate(val updatedKeys: Set<String>)

interface ConfigUpdateListener {
    fun onUpdate(configUpdate: ConfigUpdate)
    fun onError(error: FirebaseRemoteConfigException)
}

fun interface ConfigUpdateListenerRegistration {
    fun remove()
}

class FirebaseRemoteConfigException(message: String) : FirebaseException(message)
