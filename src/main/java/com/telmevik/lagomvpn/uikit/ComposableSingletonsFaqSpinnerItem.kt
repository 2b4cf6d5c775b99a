/*
 * Holds one preview lambda that shows a FaqItem with a fixed question and answer in a full-width,
 * 16 dp padded box on the app's primary background.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.getAppColors

/**
 * Пример элемента FAQ с вопросом и ответом на основном фоне.
 */
internal object ComposableSingletonsFaqSpinnerItem {

    /**
     * Kept as a val, so every read of the property returns the same lambda rather than a new one.
     */
    val faqItemPreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(getAppColors().bgPrimary)
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The Box's TopStart alignment pins this item to the top-left corner.
            FaqItem(
                title = "Как подключить ваш VPN?",
                description = "Чтобы подключиться, перейдите в Telegram-бота @SampleTunnel_bot и следуйте инструкциям по установке. Бот отправит ссылку для скачивания приложения и ключ, который нужно будет ввести."
            )
        }
    }
}
