/*
 * Shows a modal bottom sheet holding an optional icon, a title, a centered description and a
 * single button. The sheet can close in two ways: its own dismiss request calls onDismiss
 * directly, while the button first animates the caller-owned sheetState to hidden and only then
 * calls onDismiss.
 */
package com.telmevik.lagomvpn.uikit.custom_widgets

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InfoBottomSheet(
    sheetState: SheetState,
    title: String,
    description: String,
    buttonText: String,
    onDismiss: () -> Unit,
    @DrawableRes icon: Int? = null
) {
    // The scope is remembered across recompositions and tied to this composable, so a hide started
    // by the button is cancelled if the sheet leaves composition.
    val scope = rememberCoroutineScope()
    LagomModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = onDismiss
    ) {
        // With a null icon nothing is drawn and the title becomes the top element.
        icon?.let {
            Icon(
                painter = painterResource(id = it),
                contentDescription = null,
                modifier = Modifier.padding(bottom = 16.dp)
            )
        }
        Text(
            text = title,
            style = text20Medium,
            modifier = Modifier.padding(bottom = 16.dp)
        )
        // Paragraph line breaking with automatic hyphenation keeps long centered descriptions
        // evenly wrapped.
        Text(
            text = description,
            style = text14Regular.copy(
                textAlign = TextAlign.Center,
                lineBreak = LineBreak.Paragraph,
                hyphens = Hyphens.Auto
            ),
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(bottom = 32.dp)
        )
        LagomButton(
            text = buttonText,
            onClick = {
                // Animate the sheet away first, then report the dismissal once it is hidden
                scope.launch { sheetState.hide() }.invokeOnCompletion {
                    // invokeOnCompletion also fires when hide() is cancelled, so this check skips
                    // onDismiss if the sheet is still showing.
                    if (!sheetState.isVisible) {
                        onDismiss()
                    }
                }
            }
        )
    }
}
