/*
 * Draws a full-screen blocking overlay that dims everything behind it and centers a card holding
 * an error icon, a title, a subtitle and one full-width button. The overlay takes taps without
 * reacting to them, so the screen underneath can't be used while the dialog is shown. The only
 * callback is onUpdate, which is wired to the button. The dialog has no dismiss action of its own,
 * so removing it from composition is left to the caller.
 */
package com.telmevik.lagomvpn.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text

import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium
import com.telmevik.resources.R

@Composable
internal fun MainUpdateNeededDialog(
    onUpdate: () -> Unit,
) {
    // Remembered so the same interaction source survives recomposition; paired with the null
    // indication below, taps on the scrim show no ripple or pressed state.
    val interactionSource = remember { MutableInteractionSource() }

    // Modifier order matters here: fillMaxSize, the 50% black background and the click catcher
    // come before systemBarsPadding, so the dim and the tap blocking cover the whole screen,
    // including behind the system bars, while only the area the card is centered in is inset.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            // Consumes clicks so they don't reach the content behind the overlay.
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {},
            )
            .systemBarsPadding(),
        contentAlignment = Alignment.Center,
    ) {
        // Padding comes after fillMaxWidth, so the card spans the available width less 32dp on
        // each side rather than growing past it.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = appColors.bgNeutral),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_error),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(bottom = 16.dp)
                        .size(48.dp),
                )
                // Both texts are white and centered; their bottom paddings (20dp, then 24dp) set
                // the vertical spacing, since the column adds none of its own.
                Text(
                    text = stringResource(R.string.mandatory_update_title),
                    modifier = Modifier.padding(bottom = 20.dp),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = text20Medium,
                )
                Text(
                    text = stringResource(R.string.mandatory_update_subtitle),
                    modifier = Modifier.padding(bottom = 24.dp),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = text14Regular,
                )
                Button(
                    onClick = onUpdate,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = appColors.bgAccent),
                    content = ComposableSingletonsMainUpdateNeededDialog.updateButtonText,
                )
            }
        }
    }
}
