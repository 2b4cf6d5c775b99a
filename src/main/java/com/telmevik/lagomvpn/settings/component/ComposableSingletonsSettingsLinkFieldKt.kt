package com.telmevik.lagomvpn.settings.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.telmevik.resources.R

// Sample content showing SettingsLinkField with a long and a short value.
internal object ComposableSingletonsSettingsLinkFieldKt {
    /**
     * Color.Unspecified makes Icon skip its tint, so the drawable keeps its own colors. Size is
     * fixed at 24.dp so both fields get an icon of the same size.
     */
    internal val longValueTelegramIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.telegram_icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified
        )
    }

    /**
     * Same icon as above, passed to the second field.
     */
    internal val shortValueTelegramIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.telegram_icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified
        )
    }

    /**
     * The first field gets a long value to show how the row handles text that doesn't fit. The
     * second omits withDescription, so that parameter's default applies. Both fields stay
     * clickable with no-op clicks.
     */
    internal val linkFieldPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = { ->
                SettingsLinkField(
                    icon = longValueTelegramIcon,
                    title = "Telegram",
                    value = "Очень длинный адрес телеграма, который должен быть обрезан...",
                    withDescription = true,
                    onLinkClick = { },
                    isClickable = true
                )
                SettingsLinkField(
                    icon = shortValueTelegramIcon,
                    title = "Telegram",
                    value = "@somelagomuser",
                    onLinkClick = { },
                    isClickable = true
                )
            }
        )
    }
}
