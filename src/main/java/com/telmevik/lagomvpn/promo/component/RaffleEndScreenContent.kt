/*
 * Renders the stateless screen shown when a raffle has ended. A Scaffold holds a decorative top
 * banner with a close button, a bottom bar with two actions, and a centered body. The body shows a
 * gift image, a title, a subtitle and, for a positive coin count, a coin badge. The caller
 * supplies the coin count and both callbacks, and onCloseClick drives both the top close button
 * and the first bottom button.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text16Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.lagomvpn.uikit.theme.app.text28Regular
import com.telmevik.resources.R

/**
 * coins may be null; null and non-positive values both hide the badge, so callers do not need to
 * filter them. The given modifier is applied to the Scaffold before fillMaxSize.
 */
@Composable
fun RaffleEndScreenContent(
    coins: Int?,
    onCloseClick: () -> Unit,
    onFullRulesClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // WindowInsets(0) stops the Scaffold from insetting its slots. The bars add statusBarsPadding
    // and navigationBarsPadding themselves, so the banner image can draw behind the status bar
    // while the close button stays below it.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        contentWindowInsets = WindowInsets(0),
        containerColor = appColors.bgPrimary,
        topBar = {
            RaffleEndTopBar(onCloseClick)
        },
        bottomBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = AppSpacing.spacing06, vertical = AppSpacing.spacing05),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Reuses onCloseClick, so going back home triggers the same action as the top
                // close button.
                LagomButton(
                    text = "Вернуться на главную",
                    onClick = onCloseClick,
                )

                // bgOpaque sets this button apart from the first one, which takes LagomButton's
                // default color.
                LagomButton(
                    text = "Полные условия розыгрыша",
                    onClick = onFullRulesClick,
                    color = appColors.bgOpaque,
                )
            }
        }
    ) { _ ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // ContentScale.Fit scales the gift drawable to fit the fixed 112 by 120 dp box without
            // cropping. The null description leaves the image out of accessibility services.
            Image(
                painter = painterResource(R.drawable.gift),
                contentDescription = null,
                modifier = Modifier.size(112.dp, 120.dp),
                contentScale = ContentScale.Fit
            )

            Spacer(modifier = Modifier.height(24.dp))

            Text(
                text = "Розыгрыш завершен",
                modifier = Modifier.fillMaxWidth(),
                style = text24Medium,
                color = appColors.textPrimary,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = "Определим победителей до 8-го июля.\nЕсли вы выиграли — мы свяжемся с вами.",
                modifier = Modifier.fillMaxWidth(),
                style = text16Regular,
                color = appColors.textSecondary,
                textAlign = TextAlign.Center
            )

            // The coins badge is shown only when the user has earned coins
            if (coins != null && coins > 0) {
                // The spacer sits inside the condition so that no gap remains when the badge is
                // hidden. With coins = 180, a 24 dp gap is followed by a badge reading 180; with
                // coins = 0 or null, the subtitle stays last.
                Spacer(modifier = Modifier.height(24.dp))
                RaffleEndCoinsBadge(coins = coins)
            }
        }
    }
}

@Composable
private fun RaffleEndCoinsBadge(coins: Int) {
    // Modifier order matters here. clip comes first so the bgInverse fill takes the 16 dp rounded
    // shape. padding follows background so the 16 dp start and 8 dp end space is filled as well,
    // leaving the tighter edge beside the coin image.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(appColors.bgInverse)
            .padding(start = 16.dp, end = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = coins.toString(),
            style = text28Regular,
            color = appColors.textInverse
        )
        Image(
            painter = painterResource(R.drawable.coin),
            contentDescription = null
        )
    }
}

@Composable
private fun RaffleEndTopBar(
    onCloseClick: () -> Unit
) {
    // The banner image and the close button share this 200 dp box, and TopStart alignment puts the
    // button at the top left corner over the image.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(R.drawable.top_app_bar_sunray),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillWidth
        )

        // Padding comes before size, so the 40 dp touch target is pushed below the status bar.
        // clip precedes clickable so the ripple stays inside the rounded shape.
        Box(
            modifier = Modifier
                .statusBarsPadding()
                .padding(start = AppSpacing.spacing04, top = AppSpacing.spacing04)
                .size(40.dp)
                .clip(RoundedCornerShape(AppRadius.radiusFull))
                .clickable(onClick = onCloseClick),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_close_12_dp),
                contentDescription = "Close",
                tint = appColors.textSecondary
            )
        }
    }
}

/**
 * Passes coins = 180 so that the preview includes the badge.
 */
@Preview
@Composable
private fun RaffleEndScreenContentPreview() {
    AppTheme {
        RaffleEndScreenContent(
            coins = 180,
            onCloseClick = {},
            onFullRulesClick = {},
        )
    }
}
