package com.telmevik.lagomvpn.ui.content

/**
 * Private to this file, so no other file can refer to these modes.
 */
private enum class MainSocialMode {
    RU_ONLY_TELEGRAM,
    LOCAL_COMMUNITY,
    SUPPORT_ONLY,
}
