/*
 * Builds a rounded card that stacks a title, a dimmed description and, when enabled, a tappable
 * single-line link row and a button, then shows that card in several preview setups. The two flags
 * showLinkField and withButton decide which optional sections are composed and how much bottom
 * spacing the sections above them get, so the last child never carries extra bottom padding.
 * Clicks are not handled here; they go straight to the onLinkClick and onButtonClick lambdas the
 * caller passes in. The preview functions only wrap calls in AppTheme and hold no state.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Medium
import com.telmevik.resources.R

/**
 * Stateless: every input is a parameter, and with all defaults only the title and description
 * texts, both empty, are composed. containerColor reaches only the outer card; the link row always
 * uses bgOpaque. textureRes, showInnerGlow, buttonColor and buttonText matter only when withButton
 * is true.
 */
@Composable
fun LagomLinkField(
    title: String = "",
    description: String = "",
    referralLink: String = "",
    buttonText: String = "",
    withButton: Boolean = false,
    textureRes: Int? = null,
    showInnerGlow: Boolean = false,
    showLinkField: Boolean=false,
    buttonColor: Color = appColors.bgAccent,
    containerColor: Color = appColors.bgOpaque,
    onButtonClick: () -> Unit = {},
    onLinkClick: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first and fillMaxWidth after it, so padding passed in, as the
    // previews do, sits outside the card's background.
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = containerColor
        ),
        shape = RoundedCornerShape(AppRadius.radius06),
    ) {
        // This single spacing06 inset on all sides is the only horizontal padding the children
        // get.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppSpacing.spacing06)
        ) {
            // The explicit lineHeight is merged over text16Medium, so it replaces the style's own
            // line height for the title.
            Text(
                text = title,
                style = text16Medium,
                color = appColors.textPrimary,
                lineHeight = 14.sp,
                modifier = Modifier.padding(bottom = AppSpacing.spacing03)
            )
            // The gap below the description exists only when something follows it. For example,
            // showLinkField=false with withButton=true gives spacing06 before the button, while
            // both false give 0.dp, leaving the card's own padding as the last space.
            Text(
                text = description,
                style = text14Regular,
                color = appColors.textPrimary.copy(alpha = 0.6f),
                modifier = Modifier.padding(
                    bottom = if (showLinkField || withButton) AppSpacing.spacing06 else 0.dp
                )
            )
            // The link card's bottom padding is applied before clickable, so the spacing06 gap
            // under it is not part of the tappable area.
            if (showLinkField) {
                Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = if (withButton) AppSpacing.spacing06 else 0.dp)
                    .clickable(onClick = onLinkClick),
                colors = CardDefaults.cardColors(
                    containerColor = appColors.bgOpaque
                ),
                shape = RoundedCornerShape(AppRadius.radius06),
            ) {
                // The height is fixed at 56.dp and spacing06 is taken from every side, so the text
                // and icon are centred in what remains. The background repeats the card's bgOpaque
                // colour.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color = appColors.bgOpaque)
                        .height(56.dp)
                        .padding(AppSpacing.spacing06),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the text all the width left after the 20.dp icon. A long
                    // link is therefore cut to one line ending in an ellipsis instead of pushing
                    // the icon out of the row, as the longer preview links at 360dp show.
                    Text(
                        text = referralLink,
                        style = text14Regular,
                        color = appColors.textPrimary.copy(alpha = 0.6f),
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = AppSpacing.spacing03),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The icon has no click handler of its own; a tap on it falls through to the
                    // enclosing card and fires onLinkClick.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_copy),
                        contentDescription = stringResource(id = R.string.button_share),
                        modifier = Modifier.size(20.dp),
                        tint = appColors.textSecondary.copy(alpha = 0.6f)
                    )
                }
            }
            }
            // The button is the last child and gets no bottom padding; the space above it comes
            // from the description or the link card.
            if (withButton) {
                // textureRes and showInnerGlow are passed through unchanged, and with the default
                // null texture the button is given no texture id.
                LagomButton(
                    text = buttonText,
                    color = buttonColor,
                    textureRes = textureRes,
                    showInnerGlow = showInnerGlow,
                    onClick = onButtonClick,
                )
            }
        }
    }
}

/**
 * Shows all four combinations of showLinkField and withButton in one column, spaced by each call's
 * bottom padding. The two cards without a button still receive the texture and glow arguments,
 * which go unused when withButton is false.
 */
@Preview(showBackground = true, backgroundColor = 0xFF000000, widthDp = 360)
@Composable
fun LagomLinkFieldPreview() {
    // A single drawable id is shared by every card in this preview.
    val sampleTexture = R.drawable.tex_add_balance

    AppTheme {
        Column(modifier = Modifier.padding(AppSpacing.spacing06)) {

            LagomLinkField(
                title = "Card with link & button",
                description = "Important description text goes here inside the card.",
                referralLink = "vpn.example/invite/abcdefghijkl111111112222222222222",
                buttonText = "Button",
                buttonColor = appColors.bgHighlight,
                withButton = true,
                showLinkField = true,
                onButtonClick = {},
                onLinkClick = {},
                textureRes = sampleTexture,
                showInnerGlow = true,
                modifier = Modifier.padding(bottom = AppSpacing.spacing06)
            )

            LagomLinkField(
                title = "Card with only link",
                description = "Important description text goes here inside the card.",
                referralLink = "vpn.example/invite/abcdefghijklmnopqrstuvwxyz",
                buttonText = "",
                buttonColor = appColors.bgHighlight,
                withButton = false,
                showLinkField = true,
                onButtonClick = {},
                onLinkClick = {},
                textureRes = sampleTexture,
                showInnerGlow = true,
                modifier = Modifier.padding(bottom = AppSpacing.spacing06)
            )

            LagomLinkField(
                title = "Card with button only",
                description = "Important description text goes here inside the card.",
                referralLink = "",
                buttonText = "Button",
                buttonColor = appColors.bgHighlight,
                withButton = true,
                showLinkField = false,
                onButtonClick = {},
                onLinkClick = {},
                textureRes = sampleTexture,
                showInnerGlow = true,
                modifier = Modifier.padding(bottom = AppSpacing.spacing06)
            )

            LagomLinkField(
                title = "Card with only description",
                description = "Important description text goes here inside the card.",
                referralLink = "",
                buttonText = "",
                buttonColor = appColors.bgHighlight,
                withButton = false,
                showLinkField = false,
                onButtonClick = {},
                onLinkClick = {},
                textureRes = sampleTexture,
                showInnerGlow = true,
                modifier = Modifier.padding(bottom = AppSpacing.spacing06)
            )
        }
    }
}

/**
 * Uses the default buttonColor with a bgWarning container; the link row still draws bgOpaque
 * because containerColor only reaches the outer card.
 */
@Preview(
    name = "LagomLinkField – Default",
    showBackground = true,
    backgroundColor = 0xFF000000,
    widthDp = 360
)
@Composable
fun LagomLinkField_Preview_Default() {
    AppTheme {
        LagomLinkField(
            title = "Invite friends",
            description = "Share the link and we'll follow up to confirm the added amount.",
            referralLink = "vpn.example/invite/abcdefghijklmnopqrstuvwxyz",
            buttonText = "Share",
            withButton = true,
            showLinkField = true,
            containerColor = appColors.bgWarning,
            onLinkClick = {},
            onButtonClick = {},
        )
    }
}

/**
 * With only the link enabled, the description gets spacing06 below it and the link card gets 0.dp,
 * so the card ends on its own inner padding.
 */
@Preview(
    name = "LagomLinkField – Link Only",
    showBackground = true,
    backgroundColor = 0xFF000000,
    widthDp = 360
)
@Composable
fun LagomLinkField_Preview_LinkOnly() {
    AppTheme {
        LagomLinkField(
            title = "Referral link",
            description = "Share this link with your friends so they can join and earn rewards.",
            referralLink = "vpn.example/invite/abcdefghijklmnop",
            buttonText = "",
            withButton = false,
            showLinkField = true,
            containerColor = appColors.bgWarning,
            onLinkClick = {},
            onButtonClick = {},
        )
    }
}

@Preview(
    name = "LagomLinkField – No Link, With Button",
    showBackground = true,
    backgroundColor = 0xFF000000,
    widthDp = 360
)
/**
 * Both flags are true here, and the link is longer than the row can hold, so its end is replaced
 * by an ellipsis.
 */
@Composable
fun LagomLinkField_LongLink() {
    AppTheme {
        LagomLinkField(
            title = "Invite friends",
            description = "Share the link and we'll follow up to confirm the added amount.",
            referralLink = "vpn.example/invite/abcdefghijklmnopqrstuvwxyz/1111111111111111_22222",
            buttonText = "Share",
            withButton = true,
            showLinkField = true,
            containerColor = appColors.bgWarning,
            onLinkClick = {},
            onButtonClick = {},
        )
    }
}

@Preview(
    name = "LagomLinkField – Long Link",
    showBackground = true,
    backgroundColor = 0xFF000000,
    widthDp = 360
)
/**
 * containerColor is left at its bgOpaque default, so the outer card and the link row share one
 * colour. textureRes stays null for the button.
 */
@Composable
fun LagomLinkField_Preview_LongLink() {
    AppTheme {
        LagomLinkField(
            title = "Long link card",
            description = "Even long links are middle-ellipsized to avoid breaking layout.",
            referralLink = "vpn.example/invite/abcdefghijklmnopqrstuvwxyz/1234567890",
            buttonText = "Share",
            withButton = true,
            showLinkField = true,
            onLinkClick = {},
            onButtonClick = {},
        )
    }
}
