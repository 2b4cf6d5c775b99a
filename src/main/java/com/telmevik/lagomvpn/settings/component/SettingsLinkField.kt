/*
 * Renders one settings row: a leading icon, a one-line title with an optional one-line secondary
 * line, and an optional trailing slot such as a switch or arrow, laid out in a single horizontal
 * row that can act as one click target. The outer row gives the icon-and-text group a weight, so
 * it takes whatever width the trailing slot leaves. Long text then ends in an ellipsis instead of
 * pushing the trailing control off the row. The preview renders three combinations of description
 * and trailing content inside the app theme.
 */
package com.telmevik.lagomvpn.settings.component

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.R
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular

/**
 * The caller's modifier is applied before fillMaxWidth and clickable. Any border or padding it
 * carries therefore sits outside the click region, so a padded caller gets a ripple only inside
 * that padding. With isClickable false the click is disabled and onLinkClick is never called.
 */
@Composable
fun SettingsLinkField(
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
    title: String,
    value: String? = null,
    isClickable: Boolean = false,
    onLinkClick: () -> Unit = {},
    withDescription: Boolean = false,
    trailingContent: @Composable (() -> Unit)? = null,
) {
    // Weighted children are measured after unweighted ones. The trailing slot gets its natural
    // width first, and the weighted group fills the rest, so SpaceBetween has no free space left
    // and the trailing slot ends up at the right edge.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(enabled = isClickable, onClick = onLinkClick),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The end padding keeps a fixed gap between the text and the trailing control even when
        // the title is long enough to be ellipsized.
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(end = AppSpacing.spacing04),
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The vertical padding around the icon sets a minimum row height. A row whose text is
            // shorter than the padded icon is still as tall as that icon box.
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.padding(horizontal = 0.dp, vertical = AppSpacing.spacing07),
            ) {
                icon()
            }

            // This weight makes the text column take the width left after the icon and the
            // spacedBy gap. That width is where maxLines = 1 cuts text off with an ellipsis.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing01),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = title,
                    color = appColors.textPrimary,
                    style = text15Regular,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Both conditions must hold. A value passed with withDescription = false shows
                // only the title, and withDescription = true with a null value also shows only the
                // title.
                if (withDescription && value != null) {
                    Text(
                        text = value,
                        color = appColors.textSecondary,
                        style = text15Regular,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }

        // A null slot draws nothing, and the weighted group then stretches to the row's end, less
        // its end padding.
        trailingContent?.invoke()
    }
}

/**
 * The preview is wrapped in AppTheme so that appColors and the spacing tokens resolve to themed
 * values.
 */
@Preview(showBackground = true)
@Composable
private fun SettingsLinkFieldPreview() {
    AppTheme {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // First case: description shown and a switch trailing. The switch is fixed at
            // unchecked with an empty handler, so tapping it in the preview changes nothing.
            SettingsLinkField(
                modifier = Modifier.border(
                    1.dp,
                    appColors.lineLine,
                    RoundedCornerShape(AppRadius.radius08),
                ).padding(
                    start = AppSpacing.spacing08,
                    end = AppSpacing.spacing08,
                    top = AppSpacing.spacing06,
                    bottom = 6.dp,
                ),
                title = "Split tunneling",
                value = "Select the data you want to route through the VPN",
                icon = {
                    Icon(
                        painter = painterResource(R.drawable.ic_fork),
                        contentDescription = "Split tunneling",
                        tint = appColors.textSecondary,
                        modifier = Modifier.size(AppSpacing.spacing05),
                    )
                },
                isClickable = true,
                onLinkClick = { },
                withDescription = true,
                trailingContent = {
                    Switch(
                        checked = false,
                        onCheckedChange = {},
                    )
                },
            )
            // Second case: no value and withDescription = false, so the title is the only text
            // line and the row is shorter than in the first case unless the icon box sets its
            // height.
            SettingsLinkField(
                modifier = Modifier.border(
                    1.dp,
                    appColors.lineLine,
                    RoundedCornerShape(AppRadius.radius08),
                ).padding(
                    start = AppSpacing.spacing08,
                    end = AppSpacing.spacing08,
                    top = AppSpacing.spacing06,
                    bottom = 6.dp,
                ),
                title = "Split tunneling",
                icon = {
                    Icon(
                        painter = painterResource(R.drawable.ic_fork),
                        contentDescription = "Split tunneling",
                        tint = appColors.textSecondary,
                        modifier = Modifier.size(AppSpacing.spacing05),
                    )
                },
                isClickable = true,
                onLinkClick = { },
                withDescription = false,
                trailingContent = {
                    Switch(
                        checked = false,
                        onCheckedChange = {},
                    )
                },
            )
            // Third case: description shown, with a forward icon in the trailing slot instead of a
            // switch. The 16.dp icon is narrower than the switch, so it leaves more width for the
            // text.
            SettingsLinkField(
                modifier = Modifier.border(
                    1.dp,
                    appColors.lineLine,
                    RoundedCornerShape(AppRadius.radius08),
                ).padding(
                    start = AppSpacing.spacing08,
                    end = AppSpacing.spacing08,
                    top = AppSpacing.spacing06,
                    bottom = 6.dp,
                ),
                title = "Split tunneling",
                value = "Select the data you want to route through the VPN",
                icon = {
                    Icon(
                        painter = painterResource(R.drawable.ic_fork),
                        contentDescription = "Split tunneling",
                        tint = appColors.textSecondary,
                        modifier = Modifier.size(AppSpacing.spacing05),
                    )
                },
                isClickable = true,
                onLinkClick = { },
                withDescription = true,
                trailingContent = {
                    Icon(
                        painter = painterResource(R.drawable.ic_forward),
                        contentDescription = "Forward",
                        tint = appColors.controlsControlPrimary,
                        modifier = Modifier.size(16.dp),
                    )
                },
            )
        }
    }
}
