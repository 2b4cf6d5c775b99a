/*
 * Draws one fixed-width, rounded reward tile from a caller-supplied state. The top part always
 * shows a coin and the amount. The footer below it changes by state: action text for Available, a
 * check mark for Claimed, and a day label for Locked. The outer background shows through only in
 * that footer: a green gradient for Available and Claimed, and a solid secondary colour for
 * Locked. Only the Available state makes the tile respond to taps.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.resources.R

/**
 * Holds no state of its own, so every change in look comes from a new state passed in by the
 * caller. onClick runs only while the state is Available.
 */
@Composable
fun RaffleRewardItem(
    amountText: String,
    state: RaffleRewardItemState,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    val shape = RoundedCornerShape(16.dp)
    // This flag drives clickable(enabled), so taps on Claimed or Locked tiles do nothing and show
    // no ripple.
    val isAction = state is RaffleRewardItemState.Available

    // clip comes before background and clickable, so both the fill and the ripple stay inside the
    // 16dp rounded corners.
    Column(
        modifier = modifier
            .width(65.dp)
            .clip(shape)
            .background(
                brush = when (state) {
                    is RaffleRewardItemState.Available,
                    is RaffleRewardItemState.Claimed -> RewardActiveBrush

                    is RaffleRewardItemState.Locked -> SolidColor(appColors.bgSecondary)
                },
            )
            .clickable(
                enabled = isAction,
                onClick = onClick,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This inner column paints over the top of the outer background. The outer brush is
        // therefore visible only in the strip below it, which is what colours the footer.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(appColors.bgTertiary)
                .padding(vertical = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            SummerCoin(
                modifier = Modifier
                    .padding(4.dp)
                    .size(24.dp)
            )
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = amountText,
                style = text14Medium,
                color = appColors.textPrimary,
                textAlign = TextAlign.Center,
            )
        }

        // Holds the state-specific footer, centred, with 8dp above and below.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            when (state) {
                is RaffleRewardItemState.Available -> {
                    // maxLines = 1 keeps the footer one line tall even with the narrow 65dp width.
                    Text(
                        text = state.actionText,
                        style = text12Medium,
                        color = appColors.textPrimary,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                    )
                }

                is RaffleRewardItemState.Claimed -> {
                    // A Claimed tile shows a 16dp check icon in place of text.
                    Icon(
                        painter = painterResource(R.drawable.ic_check_mark_8dp),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = appColors.textPrimary,
                    )
                }

                is RaffleRewardItemState.Locked -> {
                    // A Locked tile shows its day label, limited to one line like the action text.
                    Text(
                        text = state.dayLabel,
                        style = text12Medium,
                        color = appColors.textPrimary,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

@Preview
@Composable
private fun RaffleRewardItemPreview() {
    AppTheme {
        // Previews the Available state, so it shows the gradient footer with "Get" and the amount
        // 100.
        RaffleRewardItem(
            amountText = "100",
            state = RaffleRewardItemState.Available(
                actionText = "Get",
            ),
        )
    }
}

/**
 * Shared by the Available and Claimed branches. As a top-level val it is built once, not on every
 * recomposition.
 */
private val RewardActiveBrush = Brush.horizontalGradient(
    colors = listOf(
        Color(0xFF38DBA6),
        Color(0xFF1EA256)
    )
)
