/*
 * Reads the app's Firebase Remote Config and turns it into a Config holding URL fields and three
 * promo-banner placements. getConfig applies the fetch-interval settings once, then fetches and
 * activates, then converts the active values through toConfig. configUpdates does the same
 * conversion for each realtime update. Both depend on the lazily built remoteConfig: when it is
 * null, getConfig returns an all-null default and configUpdates closes at once. For each placement
 * a JSON key, parsed with the app version code, is preferred, and otherwise a single banner is
 * built from legacy prefixed keys.
 */
package com.telmevik.lagomvpn.remote_config.data.service

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

import androidx.core.content.pm.PackageInfoCompat

import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.telmevik.lagomvpn.remote_config.data.model.Config
import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerConfig
import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerPlacementConfig
import com.telmevik.lagomvpn.remote_config.data.parser.PromoBannerJsonParser

import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

class FirebaseRemoteConfigService(private val context: Context) {

    // Lazy-init: FirebaseApp может быть ещё не инициализирован, тогда инициализируем его здесь
    private val remoteConfig by lazy {
        val appContext = context.applicationContext
        // An empty getApps result means no default app exists yet, so one is created from the
        // application context. initializeApp can return null, and lazy then caches that null for
        // the life of this instance.
        val firebaseApp = if (FirebaseApp.getApps(appContext).isEmpty()) {
            FirebaseApp.initializeApp(appContext)
        } else {
            FirebaseApp.getInstance()
        }
        firebaseApp?.let { FirebaseRemoteConfig.getInstance(it) }
    }
    /**
     * If the package lookup throws, Long.MAX_VALUE becomes the version code handed to
     * PromoBannerJsonParser.
     */
    private val appVersionCode: Long by lazy {
        runCatching {
            PackageInfoCompat.getLongVersionCode(
                context.packageManager.getPackageInfo(context.packageName, 0)
            )
        }.getOrDefault(Long.MAX_VALUE)
    }

    /**
     * The flag is per instance and is set after either success or a logged failure, so the
     * settings call runs once unless it is cancelled first.
     */
    private var settingsApplied = false

    /**
     * Возвращает конфиг из Remote Config.
     */
    suspend fun getConfig(): Config {
        val rc = remoteConfig ?: return defaultConfig()
        // Настраиваем минимальный интервал обновления (в debug-сборке без ограничения, иначе не чаще 1 раза в час)
        if (!settingsApplied) {
            try {
                rc.setConfigSettingsAsync(
                    remoteConfigSettings {
                        // A debuggable build (FLAG_DEBUGGABLE bit set) gets 0 seconds, so every
                        // call may fetch. Any other build gets 3600 seconds, so a second call
                        // within the hour is served from the cache.
                        minimumFetchIntervalInSeconds = if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) 0L else 3600L
                    }
                ).await()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                Log.w(TAG, "Failed to apply Remote Config settings", error)
            }
            settingsApplied = true
        }

        // Пытаемся обновить конфиг, но всегда возвращаем закэшированные/дефолтные значения
        // activate() коммитит последние загруженные значения, fetch — только загружает в фоне
        try {
            // A failed fetch is only logged. toConfig then reads whatever values are currently
            // active, and missing or blank keys come back as null.
            rc.fetchAndActivate().await()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            Log.w(TAG, "Failed to fetch Remote Config, using cached/default values", error)
        }

        return rc.toConfig()
    }

    /** Подписка на realtime-обновления промо-баннеров/config keys через addOnConfigUpdateListener. */
    fun configUpdates(): Flow<Config> = callbackFlow {
        val rc = remoteConfig
        // Without a Remote Config instance the flow completes immediately without emitting.
        if (rc == null) {
            close()
            return@callbackFlow
        }
        val registration = rc.addOnConfigUpdateListener(object : ConfigUpdateListener {
            override fun onUpdate(configUpdate: ConfigUpdate) {
                // Realtime updates are fetched but not yet active, so they are activated first.
                // The Config is sent once activation completes, whether or not it succeeded, and
                // trySend drops the value rather than suspending if the channel cannot accept it.
                rc.activate().addOnCompleteListener {
                    trySend(rc.toConfig())
                }
            }

            // Errors are only logged; the listener stays registered and the flow stays open.
            override fun onError(error: FirebaseRemoteConfigException) {
                Log.w(TAG, "Realtime Remote Config update error", error)
            }
        })
        // Suspends until the collector cancels, then unregisters the listener.
        awaitClose { registration.remove() }
    }

    private fun FirebaseRemoteConfig.toConfig(): Config {
        // baseUrlTg gets DEFAULT_BOT_URL here, while defaultConfig() leaves it null.
        return Config(
            baseUrl = getStringOrNull(KEY_BASE_URL),
            appVersion = getStringOrNull(KEY_APP_VERSION),
            installLink = getStringOrNull(KEY_INSTALL_LINK),
            baseUrlTg = getStringOrNull(KEY_BASE_BOT_URL) ?: DEFAULT_BOT_URL,
            supportTgBot = getStringOrNull(KEY_SUPPORT_BOT),
            baseTgChannelUrl = getStringOrNull(KEY_BASE_CHANNEL_URL),
            playStoreLink = getStringOrNull(KEY_PLAY_STORE_LINK),
            raffleBaseUrl = getStringOrNull(KEY_RAFFLE_BASE_URL),
            mainPromo = parsePlacementConfig(
                jsonKey = KEY_MAIN_PROMO_BANNERS_JSON,
                fallbackBanner = legacyFallbackBanner(KEY_MAIN_PROMO_BANNER_PREFIX)
            ),
            loginPromo = parsePlacementConfig(
                jsonKey = KEY_LOGIN_PROMO_BANNERS_JSON,
                fallbackBanner = legacyFallbackBanner(KEY_LOGIN_PROMO_BANNER_PREFIX)
            ),
            serverListPromo = parsePlacementConfig(
                jsonKey = KEY_SERVER_LIST_PROMO_BANNERS_JSON,
                fallbackBanner = legacyFallbackBanner(KEY_SERVER_LIST_PROMO_BANNER_PREFIX)
            )
        )
    }

    private fun FirebaseRemoteConfig.parsePlacementConfig(
        jsonKey: String,
        fallbackBanner: PromoBannerConfig
    ): PromoBannerPlacementConfig {
        // A present, non-blank JSON value takes priority. parse returns a Result, and a failure is
        // logged with the first 180 characters of the raw value and mapped to null, so control
        // falls through to the legacy banner.
        getStringOrNull(jsonKey)?.let { raw ->
            val parsed = PromoBannerJsonParser.parse(raw, appVersionCode).getOrElse { error ->
                Log.w(PROMO_TAG, "parsePlacementConfig key=$jsonKey failed; rawPreview=${raw.take(180)}", error)
                null
            }
            if (parsed != null) {
                Log.d(
                    PROMO_TAG,
                    "parsePlacementConfig key=$jsonKey banners=${parsed.banners.size}"
                )
                return parsed
            }
        }
        // Reached when the JSON key is missing, blank or unparsable. For example, a blank
        // login_promo_banners_json yields a one-element list holding the banner built from the
        // login_promo_banner_ keys. The caller builds the fallback eagerly, even when the JSON
        // parses.
        Log.d(
            PROMO_TAG,
            "parsePlacementConfig key=$jsonKey fallback=true fallbackEnabled=${fallbackBanner.isEnabled} fallbackHasImage=${!fallbackBanner.imageUrl.isNullOrBlank()}"
        )
        return PromoBannerPlacementConfig(banners = listOf(fallbackBanner))
    }

    private fun FirebaseRemoteConfig.legacyFallbackBanner(prefix: String): PromoBannerConfig {
        // With the prefix main_promo_banner this reads main_promo_banner_enabled,
        // main_promo_banner_image_url and so on. getBoolean gives false for an absent key.
        val enabled = getBoolean("${prefix}_enabled")
        val imageUrl = getStringOrNull("${prefix}_image_url")
        val actionUrl = getStringOrNull("${prefix}_action_url")
        val title = getStringOrNull("${prefix}_title")
        // Blank, non-numeric or non-positive values such as "0" or "-2" become null.
        val maxShows = getIntOrNull("${prefix}_max_shows")?.takeIf { it > 0 }
        return PromoBannerConfig(
            isEnabled = enabled,
            imageUrl = imageUrl,
            actionUrl = actionUrl,
            title = title,
            maxShows = maxShows
        )
    }

    /**
     * Used only when remoteConfig is null. The promo placements are not passed, so they take
     * Config's own parameter defaults.
     */
    private fun defaultConfig(): Config {
        // Дефолты — null-значения, когда Remote Config недоступен
        return Config(
            baseUrl = null,
            appVersion = null,
            installLink = null,
            baseUrlTg = null,
            supportTgBot = null,
            baseTgChannelUrl = null,
            playStoreLink = null,
            raffleBaseUrl = null
        )
    }

    /**
     * TAG labels settings, fetch and realtime logs, while PROMO_TAG labels banner parsing logs.
     */
    private companion object {
        const val TAG = "FirebaseRemoteConfig"
        const val PROMO_TAG = "RemoteConfigPromo"

        // Существующие URL-ключи RC
        const val KEY_BASE_BOT_URL = "base_tgbot_url"
        const val KEY_BASE_URL = "base_url"
        const val KEY_APP_VERSION = "app_version"
        const val KEY_INSTALL_LINK = "install_link"
        const val KEY_SUPPORT_BOT = "support_tg_bot"
        const val KEY_BASE_CHANNEL_URL = "base_tg_channel_url"
        const val KEY_PLAY_STORE_LINK = "play_store_link"
        const val KEY_RAFFLE_BASE_URL = "raffle_base_url"

        // JSON-key баннеров
        const val KEY_MAIN_PROMO_BANNERS_JSON = "main_promo_banners_json"
        const val KEY_LOGIN_PROMO_BANNERS_JSON = "login_promo_banners_json"
        const val KEY_SERVER_LIST_PROMO_BANNERS_JSON = "server_list_promo_banners_json"

        // Fallback single-banner keys (обратная совместимость)
        const val KEY_MAIN_PROMO_BANNER_PREFIX = "main_promo_banner"
        const val KEY_LOGIN_PROMO_BANNER_PREFIX = "login_promo_banner"
        const val KEY_SERVER_LIST_PROMO_BANNER_PREFIX = "server_list_promo_banner"

        // Дефолтое значение — можно переопределить в RC
        const val DEFAULT_BOT_URL = "https://t.me/example_support_bot"
    }
}
