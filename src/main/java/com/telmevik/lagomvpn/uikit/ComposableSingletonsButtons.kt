package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.modifiers.bottomInnerShadow
import com.telmevik.lagomvpn.uikit.modifiers.purpleButtonGradient
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.resources.R

/**
 * Примеры кнопок на чёрном фоне: обычная и с градиентом и текстурой.
 */
internal object ComposableSingletonsButtons {

    /**
     * Stored as a val, so the same buttonsPreview instance is reused each time the property is read
     * instead of being built anew.
     */
    val buttonsPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .background(
                    color = Color.Black,
                )
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Пример: обычная кнопка
            LagomButton(
                text = "Обычная кнопка",
                color = Color(0xFF8B44DD),
                onClick = {},
            )

            // Column uses Arrangement.Top, which adds no gap of its own, so this 16 dp spacer is
            // what separates the two buttons.
            Spacer(modifier = Modifier.height(16.dp))

            // Пример: с градиентом и текстурой
            val texturedModifier = Modifier
                .purpleButtonGradient(RoundedCornerShape(AppRadius.radiusFull))
                .bottomInnerShadow()
            // No color here: the fill comes from texturedModifier's purple gradient and inner shadow,
            // with the ripple drawable on top.
            LagomButton(
                modifier = texturedModifier,
                text = "С текстурой",
                textColor = Color.White,
                textureRes = R.drawable.button_background_ripple,
                onClick = {},
            )
        }
    }
}
