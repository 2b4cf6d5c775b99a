/*
 * Shows an error as a fully expanded modal bottom sheet with a warning icon, a centred title and
 * description, and an OK button, reading the title and description as string resource ids from
 * ErrorInfo. When info is null nothing is drawn. The OK button and the sheet's own dismiss gesture
 * share one handler, which animates the sheet away before calling onDismissRequest.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium
import com.telmevik.lagomvpn.util.ui.ErrorInfo
import com.telmevik.resources.R
import kotlinx.coroutines.launch

@Composable
fun MainScreenErrorDisplayer(info: ErrorInfo?, onDismissRequest: () -> Unit) {
    // Passing true skips the half-expanded state, so the sheet opens straight to full height.
    val sheetState = rememberModalBottomSheetState(true)
    val scope = rememberCoroutineScope()
    // Hide the sheet with its animation before reporting the dismissal
    val onDismiss: () -> Unit = {
        scope.launch {
            sheetState.hide()
            // Runs only after hide() returns, which happens when the hide animation has finished.
            onDismissRequest()
        }
        Unit
    }

    // The sheet state and scope are remembered above this return, so they are set up on every
    // composition even when info is null and nothing is shown.
    val information = info ?: return

    LagomModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = onDismiss,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_warning_big),
            contentDescription = "warning",
            modifier = Modifier.padding(top = 16.dp)
        )
        Text(
            text = stringResource(id = information.title),
            modifier = Modifier.padding(top = 16.dp),
            style = text20Medium.copy(textAlign = TextAlign.Center),
        )
        Text(
            text = stringResource(id = information.description),
            modifier = Modifier.padding(top = 16.dp),
            style = text14Regular.copy(textAlign = TextAlign.Center),
        )
        // Uses the same onDismiss as the sheet, so tapping OK also animates the sheet out before
        // reporting the dismissal.
        Button(
            onClick = onDismiss,
            modifier = Modifier
                .padding(top = 24.dp)
                .fillMaxWidth(),
            colors = ButtonColors(
                containerColor = appColors.bgOpaque,
                contentColor = appColors.textPrimary,
                disabledContainerColor = Color(0xFF2C2C2C),
                disabledContentColor = appColors.textPrimary,
            ),
            contentPadding = PaddingValues(14.dp)
        ) {
            // Kotlin's uppercase() ignores the device locale, so the label is upper-cased the same
            // way in every language.
            Text(text = stringResource(R.string.ok).uppercase())
        }
    }
}

@Composable
@Preview
private fun MainScreenErrorDisplayerPreview() {
    val info = ErrorInfo(
        title = R.string.main_error_undefined_title,
        description = R.string.main_error_undefined_description
    )
    // The empty callback means dismissing in the preview only hides the sheet.
    MainScreenErrorDisplayer(info, {})
}
