/*
 * Draws a rounded referral card: a gift-style icon, a centered title and description stacked
 * vertically, then two equal-width buttons side by side. Icon and text default to app resources,
 * and the text defaults are read with stringResource, so they resolve in the current locale during
 * composition. Taps on either button are passed straight to the caller's lambdas, so the card
 * holds no state of its own.
 */
package com.telmevik.lagomvpn.uikit

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12MediumButton
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Medium
import com.telmevik.resources.R

/**
 * The two click handlers have no defaults, so every caller must supply both; all other parameters
 * are optional.
 */
@Composable
fun ReferralBonusBox(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int = R.drawable.gift,
    title: String = stringResource(R.string.referral_program_title),
    description: String = stringResource(R.string.referral_program_subtitle),
    primaryButtonText: String = stringResource(R.string.button_share),
    secondaryButtonText: String = stringResource(R.string.button_copy),
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit
) {
    // Modifier order matters here: the caller's modifier comes first so its outer sizing or
    // padding sits outside the card. The clip precedes the background so the fill takes the
    // rounded shape, and padding comes last so the inset lies inside the coloured area.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppRadius.radius06))
            .background(appColors.bgOpaque)
            .padding(AppSpacing.spacing06),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon has a fixed 60 by 64 dp size regardless of the drawable, and its null
            // contentDescription marks it as decorative for accessibility services.
            Image(
                modifier = Modifier.size(
                    width = 60.dp,
                    height = 64.dp
                ),
                painter = painterResource(iconRes),
                contentDescription = null
            )
            Spacer(modifier = Modifier.height(AppSpacing.spacing05))
            Text(
                text = title,
                modifier = Modifier
                    .padding(bottom = AppSpacing.spacing03),
                color = appColors.textPrimary,
                style = text16Medium,
                textAlign = TextAlign.Center,
            )
            // The description's bottom padding adds to the following spacer, so the gap above the
            // buttons is spacing03 plus spacing05.
            Text(
                text = description,
                modifier = Modifier
                    .padding(bottom = AppSpacing.spacing03),
                color = appColors.textSecondary,
                style = text15Regular,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(AppSpacing.spacing05))

            // Both buttons use weight(1f), so they split the width left after the spacedBy gap
            // evenly. For example, a 320 dp row with a 16 dp gap would give each button 152 dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing04),
                verticalAlignment = Alignment.Top
            ) {
                LagomButton(
                    modifier = Modifier.weight(1f),
                    text = primaryButtonText,
                    color = appColors.bgAccent,
                    iconRes = R.drawable.ic_share,
                    iconPosition = LagomButtonIconPosition.START,
                    textStyle = text12MediumButton,
                ) {
                    onPrimaryClick()
                }
                // This button uses bgOpaque, the same colour as the card background behind it.
                LagomButton(
                    modifier = Modifier.weight(1f),
                    text = secondaryButtonText,
                    color = appColors.bgOpaque,
                    iconRes = R.drawable.ic_copy,
                    iconPosition = LagomButtonIconPosition.START,
                    textStyle = text12MediumButton,
                ) {
                    onSecondaryClick()
                }
            }
        }
    }
}

/**
 * Only the click lambdas are passed, so the preview shows the default icon and resource strings
 * inside AppTheme.
 */
@Preview(showBackground = true)
@Composable
fun ReferralBonusBoxPreview() {
    AppTheme {
        ReferralBonusBox(
            onPrimaryClick = { },
            onSecondaryClick = { }
        )
    }
}
