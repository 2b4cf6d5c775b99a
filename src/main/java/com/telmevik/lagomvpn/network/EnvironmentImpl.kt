/*
 * Exposes the app's base URLs, version, debug flag and share/support links, merging remote
 * configuration with constructor defaults. Getters return a cached remote value when one is set
 * and the built-in default otherwise, so every link is usable before the first update.
 * updateRemoteValues fills the caches once remote config is fetched; only the raffle API, channel
 * and Play Store links come from it, and the rest are reset to their defaults. shareUrl and
 * getSupportTgBotUrl build links on top of the current values.
 */
package com.telmevik.lagomvpn.network

import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.remote_config.feature.RemoteConfigFeature

import java.net.URLEncoder

class EnvironmentImpl(
    private val remoteConfigFeature: RemoteConfigFeature,
    tgSource: String = "ANDROID_APP",
    versionName: String = "0.18",
    debugValue: Boolean = false,
    baseUrl: String = "https://api.example/",
    tgBotUrl: String = "https://t.me/ExampleApp_bot",
) : Environment {

    /**
     * Fixed at construction; updateRemoteValues never changes it.
     */
    override val baseUrl: String = baseUrl

    override val appVersion: String = versionName

    override val isDebug: Boolean = debugValue

    @Volatile
    private var cachedBaseUrl: String? = null
    @Volatile
    private var cachedRaffleBaseUrl: String? = null
    @Volatile
    private var cachedBaseTgUrl: String? = null
    @Volatile
    private var cachedSupportTgBot: String? = null
    @Volatile
    private var cachedBaseTgChannelUrl: String? = null
    @Volatile
    private var cachedPlayStoreLink: String? = null

    override val raffleBaseUrl: String
        get() = cachedRaffleBaseUrl ?: defaultRaffleBaseUrl

    override val baseTgChannelUrl: String
        get() = cachedBaseTgChannelUrl ?: defaultBaseTgChannelUrl

    override val supportTgBot: String
        get() = cachedSupportTgBot ?: defaultSupportTgBot

    override val playStoreLink: String
        get() = cachedPlayStoreLink ?: defaultPlayStoreLink

    override val baseTgUrl: String
        get() = cachedBaseTgUrl ?: defaultBaseTgUrl

    private val defaultBaseUrl = baseUrl
    private val defaultRaffleBaseUrl = "https://raffle.example/api/v1/"
    private val defaultBaseTgUrl = "$tgBotUrl?r=$tgSource"
    private val defaultSupportTgBot = "https://t.me/ExampleSupport_bot?start=userid_$tgSource"
    private val defaultBaseTgChannelUrl = "https://t.me/ExampleChannel"
    private val defaultPlayStoreLink = "https://play.google.com/store/apps/details?id=com.example.app"

    /**
     * Null or blank remote values fall back to the defaults, so a cached field never holds an
     * empty link.
     */
    override suspend fun updateRemoteValues() {
        val config = remoteConfigFeature.getConfig()
        cachedBaseUrl = defaultBaseUrl
        cachedRaffleBaseUrl = config.raffleBaseUrl?.takeIf { it.isNotBlank() } ?: defaultRaffleBaseUrl
        cachedBaseTgUrl = defaultBaseTgUrl
        cachedSupportTgBot = defaultSupportTgBot
        cachedBaseTgChannelUrl = config.baseTgChannelUrl?.takeIf { it.isNotBlank() } ?: defaultBaseTgChannelUrl
        cachedPlayStoreLink = config.playStoreLink?.takeIf { it.isNotBlank() } ?: defaultPlayStoreLink
    }

    override val shareUrl: String
        get() {
            // Reads playStoreLink through its getter, so a remote link is used once
            // updateRemoteValues has run.
            val message = "Я использую ExampleApp — быстрый, работает, а ещё через него YouTube без рекламы. Установи сейчас:$playStoreLink"

            // Encodes the whole message, link included, as form data (spaces become '+'), so it
            // fits safely into the url query parameter.
            val encodedMessage = URLEncoder.encode(message, "UTF-8")

            return "https://t.me/share/url?url=$encodedMessage"
        }

    // Puts the user id into the bot's start parameter, adding the parameter if it is missing.
    override fun getSupportTgBotUrl(userId: String?): String {
        val baseUrl = cachedSupportTgBot ?: defaultSupportTgBot
        return if (!userId.isNullOrBlank()) {
            if (baseUrl.contains("?start=")) {
                baseUrl.replaceAfter("?start=", "userid_$userId").replace(
                    "?start=userid_$userId",
                    "?start=userid_$userId",
                )
            } else if (baseUrl.contains("?")) {
                "$baseUrl&start=userid_$userId"
            } else {
                "$baseUrl?start=userid_$userId"
            }
        } else {
            // A null or blank userId returns the link unchanged, keeping its default start value.
            baseUrl
        }
    }
}
