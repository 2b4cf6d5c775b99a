package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.getAppColors

/**
 * Пример поля ввода email и иконка очистки текста.
 */
internal object ComposableSingletonsEmailTextField {

    /**
     * Starts empty, with emailError false and no error message, so the field shows its plain enabled
     * state.
     */
    val textField: @Composable () -> Unit = {
        EmailTextField(
            email = "",
            onEmailChange = {},
            emailError = false,
            errorMessage = null,
            enabled = true
        )
    }

    /**
     * The clear icon on its own, at 12 dp with the graphicSecondary tint, so it can be previewed
     * apart from the field.
     */
    val icon: @Composable () -> Unit = {
        val contentDescription = "Очистить текст"

        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = contentDescription,
            modifier = Modifier.size(12.dp),
            tint = getAppColors().graphicSecondary
        )
    }
}
