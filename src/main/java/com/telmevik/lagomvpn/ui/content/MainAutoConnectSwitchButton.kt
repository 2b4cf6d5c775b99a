/*
 * Draws a full-width, 56dp rounded row with the autoconnect label on the left and a LagomSwitch on
 * the right. A tap anywhere on the row calls onClick with the negation of selected. The switch
 * hands its changes to that same onClick. The component keeps no state of its own, so the caller
 * must pass the updated value back as selected before anything on screen changes. A preview
 * renders it checked inside AppTheme.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomSwitch
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Medium
import com.telmevik.resources.R

@Composable
fun MainAutoConnectSwitchButton(
    modifier: Modifier = Modifier,
    selected: Boolean,
    onClick: (Boolean) -> Unit
) {
    // Modifier order matters here. Clipping before background and clickable keeps both the fill
    // and the ripple inside the rounded corners. Padding comes after clickable, so the padded area
    // responds to taps too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(AppRadius.radius06))
            .background(getAppColors().bgOpaque)
            .clickable { onClick(!selected) }
            .padding(horizontal = AppSpacing.spacing06),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.autoconnect),
            color = getAppColors().textPrimary,
            style = text15Medium
        )

        // The weighted spacer takes all free width, pushing the switch to the far edge even though
        // the arrangement is Start.
        Spacer(Modifier.weight(1f))
        // onClick is passed straight through as onCheckedChange, so row taps and switch toggles
        // reach one handler.
        LagomSwitch(modifier = Modifier, isChecked = selected, onCheckedChange = onClick)
    }
}

@Preview
@Composable
private fun MainAutoConnectSwitchPreview() {
    AppTheme {
        // The trailing lambda is onClick, which is empty here, so toggling in the preview changes
        // nothing.
        MainAutoConnectSwitchButton(selected = true) {}
    }
}
