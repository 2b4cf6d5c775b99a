/*
 * Shows a modal bottom sheet telling the user their free traffic has ended, with a title, a
 * subtitle and one button leading to the Pro offer. A dismissal raised by the sheet goes to
 * onDismissRequest, while the button calls goToPro and then animates the sheet closed on a
 * coroutine scope tied to this composition.
 */
package com.telmevik.lagomvpn.traffic

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium
import com.telmevik.resources.R
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OutOfDataBottomSheet(
    onDismissRequest: () -> Unit,
    goToPro: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // skipPartiallyExpanded = true makes the sheet open straight to full height and close without
    // a half-open stop.
    val bottomSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
    )
    LagomModalBottomSheet(
        sheetState = bottomSheetState,
        onDismissRequest = onDismissRequest,
    ) {
        Text(
            text = stringResource(R.string.free_traffic_has_ended_title),
            color = Color.White,
            textAlign = TextAlign.Center,
            style = text20Medium,
        )
        Text(
            text = stringResource(R.string.free_traffic_has_ended_subtitle),
            modifier = Modifier.padding(top = 8.dp),
            color = Color.White,
            textAlign = TextAlign.Center,
            style = text14Regular,
        )
        LagomButton(
            modifier = Modifier
                .padding(top = 20.dp),
            text = stringResource(R.string.button_continue_with_pro),
            onClick = {
                goToPro()
                scope.launch {
                    // hide() suspends while the slide-out animation runs, so it needs the
                    // remembered scope; goToPro has already run before hiding starts.
                    bottomSheetState.hide()
                }
            }
        )
    }
}
