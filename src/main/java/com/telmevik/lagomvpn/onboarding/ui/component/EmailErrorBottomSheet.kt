/*
 * Shows a modal bottom sheet reporting an email login error, with a title, a dimmed explanation
 * and, when Telegram sign-in is available, a Telegram button. The caller owns visibility: the
 * sheet reports closing through onDismissRequest and stays composed until isVisible becomes false.
 * The Telegram button first animates the sheet away, then calls the Telegram callback and the
 * dismiss callback in that order.
 */
package com.telmevik.lagomvpn.onboarding.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium
import com.telmevik.resources.R
import kotlinx.coroutines.launch

@Composable
fun EmailErrorBottomSheet(
    isVisible: Boolean,
    onDismissRequest: () -> Unit,
    isTelegramAuthAvailable: Boolean,
    onTgAuthClick: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Remembered outside the visibility check, so the same state holds between shows while this
    // composable stays in composition.
    val sheetState = rememberModalBottomSheetState()
    // When false, nothing is emitted, so the sheet leaves the composition at once without a hide
    // animation.
    if (isVisible) {
        LagomModalBottomSheet(sheetState = sheetState, onDismissRequest = onDismissRequest) {
            Text(
                text = stringResource(R.string.login_email_error_title),
                color = appColors.textPrimary,
                style = text20Medium,
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(R.string.login_email_error_text),
                modifier = Modifier
                    .padding(top = 8.dp)
                    .alpha(0.6f),
                color = appColors.textPrimary,
                style = text14Regular,
                textAlign = TextAlign.Center
            )
            if (isTelegramAuthAvailable) {
                TelegramButton(
                    onClick = {
                        // Hide the sheet first, then hand over to Telegram auth and dismiss
                        scope.launch {
                            sheetState.hide()
                        }.invokeOnCompletion {
                            onTgAuthClick.invoke()
                            onDismissRequest.invoke()
                        }
                    },
                    enabled = true,
                    modifier = Modifier
                        .padding(top = 16.dp),
                    backgroundColor = appColors.bgAccent,
                )
            }
        }
    }
}

@Preview
@Composable
private fun EmailErrorBottoMSheetPreview() {
    AppTheme {
        // Visible with Telegram enabled renders the full sheet including the button, and the
        // trailing positional lambda fills onTgAuthClick.
        EmailErrorBottomSheet(isVisible = true, onDismissRequest = {}, isTelegramAuthAvailable = true, {})
    }
}
