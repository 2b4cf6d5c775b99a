package com.telmevik.lagomvpn.support

/**
 * Both flags stay false until the view model's flows deliver values.
 */
data class SupportState(
    val isPro: Boolean = false,
    val isRuRegion: Boolean = false,
)
