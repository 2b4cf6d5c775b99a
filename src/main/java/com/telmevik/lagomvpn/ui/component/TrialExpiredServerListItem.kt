/*
 * Shows a full-width, tappable row about an expired trial: a star icon, a title and description
 * stacked in a column, and a trailing arrow, over a faint gradient clipped to rounded corners. The
 * caller passes the tap action and an optional outer modifier. A light/dark preview wraps it in
 * the app theme.
 */
package com.telmevik.lagomvpn.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.telmevik.lagomvpn.uikit.modifiers.purpleLinearGradient
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text15Medium
import com.telmevik.resources.R

@Composable
fun TrialExpiredServerListItem(modifier: Modifier = Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(AppRadius.radius06)
    // Modifier order matters here. Clipping before the gradient and the click keeps both the fill
    // and the ripple inside the rounded shape. Putting padding after clickable makes the padded
    // margin part of the touch target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .purpleLinearGradient(
                startColor = Color(0xFF1D00D8).copy(alpha = 0.1f),
                endColor = Color(0xFFB8AEF0).copy(alpha = 0.1f),
                angle = 110f,
            )
            .clickable(onClick = onClick)
            .padding(AppSpacing.spacing06),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The description is null because the icons are decorative and the two texts carry the
        // meaning. The tint is fixed to white in both themes.
        Icon(
            painter = painterResource(id = R.drawable.ic_pro_star_20_dp),
            contentDescription = null,
            tint = Color.White
        )

        // Weight 1 gives the column all the width left after the two icons, so long text wraps
        // instead of pushing the arrow out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing02)
        ) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.trial_period_expired_billing_title),
                style = text15Medium,
                color = appColors.textPrimary,
            )
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.trial_period_expired_billing_desc),
                style = text14Regular,
                color = appColors.textSecondary,
            )
        }

        Icon(
            painter = painterResource(id = R.drawable.ic_arrow_right),
            contentDescription = null,
            tint = Color.White
        )
    }
}

@PreviewLightDark
@Composable
private fun TrialExpiredServerListItemPreview() {
    AppTheme {
        // The trailing lambda is onClick, left empty because a preview needs no action.
        TrialExpiredServerListItem {
        }
    }
}
