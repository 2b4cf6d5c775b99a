/*
 * Declares the configuration an implementation supplies: base and Telegram URLs, support, store
 * and share links, debug flag and app version, plus a suspend call to refresh remote values.
 */
package com.telmevik.lagomvpn.models

import java.io.UnsupportedEncodingException

interface Environment {
    val baseUrl: String
    val baseTgUrl: String
    val supportTgBot: String
    fun getSupportTgBotUrl(userId: String?): String
    val raffleBaseUrl: String
    val baseTgChannelUrl: String
    val playStoreLink: String
    /**
     * Reading shareUrl may throw UnsupportedEncodingException, which Java callers must handle.
     */
    @get:Throws(UnsupportedEncodingException::class)
    val shareUrl: String
    val isDebug: Boolean
    val appVersion: String

    suspend fun updateRemoteValues()
}
