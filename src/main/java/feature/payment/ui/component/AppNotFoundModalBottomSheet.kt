/*
 * Shows a modal bottom sheet with a title, a description, a main action button and a support
 * button. The public composable owns the sheet state and a coroutine scope. The private content
 * composable only lays out the views and passes clicks back up. Each click hides the sheet in a
 * coroutine and then calls onDismissRequest, so the caller can set isVisible to false. The support
 * click also calls openSupport after that.
 */
package feature.payment.ui.component

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium
import com.telmevik.resources.R

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppNotFoundModalBottomSheet(
    isVisible: Boolean,
    onDismissRequest: () -> Unit,
    openSupport: () -> Unit,
) {
    // The scope is kept across recompositions. It is cancelled when this composable leaves
    // composition, which also cancels any hide still running.
    val scope = rememberCoroutineScope()
    val state = rememberModalBottomSheetState()

    // The caller owns visibility. When isVisible becomes false the sheet leaves composition, so
    // each button must report back through onDismissRequest.
    if (isVisible) {
        LagomModalBottomSheet(
            sheetState = state,
            onDismissRequest = onDismissRequest,
            content = {
                // Callbacks run only after the hide animation has finished
                BottomSheetContent(
                    onActionClick = {
                        scope.launch { state.hide() }.invokeOnCompletion { onDismissRequest() }
                    },
                    onSupportClick = {
                        scope.launch { state.hide() }.invokeOnCompletion {
                            // invokeOnCompletion also fires if the hide is cancelled, so dismissal
                            // is still reported. It comes before openSupport.
                            onDismissRequest()
                            openSupport()
                        }
                    }
                )
            }
        )
    }
}

/**
 * The ColumnScope receiver places these items in the sheet's column, stacked in call order.
 */
@Composable
private fun ColumnScope.BottomSheetContent(
    onActionClick: () -> Unit,
    onSupportClick: () -> Unit,
) {
    Text(
        text = stringResource(R.string.bank_app_not_found_title),
        textAlign = TextAlign.Center,
        color = appColors.textPrimary,
        style = text20Medium,
    )
    // The description is the primary text colour at 60% opacity, 8dp below the title.
    Text(
        text = stringResource(R.string.bank_app_not_found_description),
        modifier = Modifier
            .padding(top = 8.dp)
            .alpha(0.6f),
        textAlign = TextAlign.Center,
        color = appColors.textPrimary,
        style = text14Regular,
    )

    LagomButton(
        modifier = Modifier.padding(top = 32.dp),
        text = stringResource(R.string.bank_app_not_found_action),
        onClick = onActionClick,
    )
    // The transparent background makes this secondary button read as a text link under the main
    // action.
    LagomButton(
        modifier = Modifier.padding(top = 8.dp),
        text = stringResource(R.string.button_faq_support),
        color = Color.Transparent,
        textColor = appColors.textSecondary,
        onClick = onSupportClick,
    )
}

@Composable
@Preview
private fun AppNotFoundModalBottomSheetPreview() {
    // The preview passes isVisible as true so the sheet content renders at once.
    AppTheme {
        AppNotFoundModalBottomSheet(
            isVisible = true,
            onDismissRequest = {},
            openSupport = {},
        )
    }
}
