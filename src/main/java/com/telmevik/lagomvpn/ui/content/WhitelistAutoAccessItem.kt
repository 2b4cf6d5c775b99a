/*
 * Draws one settings row for automatic whitelist access: a title, a tappable info icon, a star
 * badge shown only when isPro is false, and a switch at the end. The composable keeps no state of
 * its own. The caller passes checked in and receives toggles through onCheckedChange, so the
 * switch shows a new position only after the caller recomposes with the new value. A preview
 * renders the row inside AppTheme, unchecked and not Pro.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomSwitch
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Medium
import com.telmevik.resources.R

@Composable
fun WhitelistAutoAccessItem(
    modifier: Modifier = Modifier,
    checked: Boolean,
    isPro: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onInfoClick: () -> Unit
) {
    // Clip comes before background so the fill gets rounded corners; padding comes last so the
    // background also covers the padded area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppRadius.radius06))
            .background(appColors.bgOpaque)
            .padding(AppSpacing.spacing06)
        ,
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives this inner row all the width the switch leaves free, which keeps the
        // switch pinned to the end.
        Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Because fill is false, a short title takes only its natural width so the icon sits
            // right after it, while a long title shrinks instead of pushing the icon and badge
            // out.
            Text(
                modifier = Modifier.weight(1f, fill = false),
                text = stringResource(R.string.whitelist_auto_item_title),
                color = appColors.textPrimary,
                style = text15Medium
            )
            Spacer(Modifier.width(AppSpacing.spacing02))
            // Clipping to a circle before clickable keeps the touch ripple round within the 20dp
            // icon.
            Image(
                modifier = Modifier
                    .size(20.dp)
                    .clip(CircleShape)
                    .clickable { onInfoClick() },
                painter = painterResource(R.drawable.ic_informer_20_dp),
                contentDescription = null,
            )
            // The badge has no click handler, so tapping it does nothing.
            if (!isPro) {
                Spacer(Modifier.width(AppSpacing.spacing03))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(AppRadius.radius03))
                        .background(appColors.bgAccent.copy(alpha = .15f))
                        .padding(AppSpacing.spacing02),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        modifier = Modifier
                            .size(20.dp),
                        painter = painterResource(R.drawable.ic_pro_star_20_dp),
                        contentDescription = null
                    )
                }
            }
        }
        // Every toggle is passed straight to the caller without being stored here.
        LagomSwitch(isChecked = checked, onCheckedChange = onCheckedChange)
    }
}

@Preview(showBackground = true)
@Composable
private fun WhitelistAutoAccessItemPreview() {
    AppTheme {
        WhitelistAutoAccessItem(
            checked = false,
            isPro = false,
            onCheckedChange = {},
            onInfoClick = {}
        )
    }
}
