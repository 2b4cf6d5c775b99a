/*
 * Shows a modal bottom sheet with one comparison row's help entry: a title, a dimmed description
 * and an action button. Nothing is drawn while help is null. The button first hides the sheet with
 * its animation and then calls onDismissRequest; other dismissals reach onDismissRequest through
 * the sheet directly.
 */
package com.telmevik.lagomvpn.billing.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium
import kotlinx.coroutines.launch

@Composable
fun BillingComparisonHintBottomSheet(
    help: ComparisonRow.Help?,
    onDismissRequest: () -> Unit,
) {
    // Created before the null check, so the same sheet state and scope stay remembered whether or
    // not help is currently set.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    val scope = rememberCoroutineScope()

    // A null help renders nothing, so the sheet exists only while a help entry is supplied.
    if (help == null) return

    LagomModalBottomSheet(
        sheetState = state,
        onDismissRequest = onDismissRequest,
        content = {
            // Hide the sheet with its animation first, then report the dismissal
            BottomSheetContent(help = help) {
                // invokeOnCompletion also runs if the hide coroutine is cancelled, so
                // onDismissRequest is still reported in that case.
                scope.launch { state.hide() }.invokeOnCompletion {
                    onDismissRequest()
                }
            }
        }
    )
}

@Composable
private fun ColumnScope.BottomSheetContent(help: ComparisonRow.Help, onActionClick: () -> Unit) {
    Text(
        text = help.title,
        color = appColors.textPrimary,
        textAlign = TextAlign.Center,
        style = text20Medium,
    )
    Text(
        text = help.description,
        modifier = Modifier
            .padding(top = 8.dp)
            .alpha(0.6f),
        color = appColors.textPrimary,
        textAlign = TextAlign.Center,
        style = text14Regular,
    )
    LagomButton(
        text = help.buttonText,
        onClick = onActionClick,
        modifier = Modifier.padding(top = 32.dp),
    )
}

@Preview
@Composable
private fun BillingComparisonHintBottomSheetPreview() {
    AppTheme(previewContent = billingComparisonHintBottomSheetPreview)
}
