/*
 * Holds settings with nullable links and URLs, plus three promo banner placements that fall back
 * to a default placement config when not passed.
 */
package com.telmevik.lagomvpn.remote_config.data.model

data class Config(
    val baseUrl : String?,
    val appVersion : String?,
    val installLink : String?,
    val baseUrlTg : String?,
    val supportTgBot : String?,
    val baseTgChannelUrl : String?,
    val playStoreLink : String?,
    val raffleBaseUrl : String?,
    val mainPromo : PromoBannerPlacementConfig = PromoBannerPlacementConfig(),
    val loginPromo : PromoBannerPlacementConfig = PromoBannerPlacementConfig(),
    val serverListPromo : PromoBannerPlacementConfig = PromoBannerPlacementConfig()
)
