package com.telmevik.lagomvpn.ui.content

/**
 * Which social buttons the main screen shows.
 */
enum class MainSocialMode {
    RU_ONLY_TELEGRAM,
    LOCAL_COMMUNITY,
    SUPPORT_ONLY,
}
