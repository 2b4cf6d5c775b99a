/*
 * Draws a profile header: a 100 dp circular avatar showing one emoji picked at random from a fixed
 * list, topped with a PRO badge and gradient ring when isPro is set, followed by either a login
 * button or two clickable rows for linking Telegram and mail, chosen by isAuthorized. The pro ring
 * comes from the private avatarBackground extension, which leaves the modifier unchanged for
 * non-pro users. Every user action is passed up through the callbacks, and the only state kept is
 * the remembered emoji. A preview renders the pro, signed-out case.
 */
package com.telmevik.lagomvpn.profile.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.SmoothExpandVisibility
import com.telmevik.lagomvpn.uikit.modifiers.purpleGradientBorder
import com.telmevik.lagomvpn.uikit.modifiers.purpleHorizontalGradient
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.resources.R

/**
 * With every default left in place, this renders a non-pro, signed-out avatar whose callbacks do
 * nothing.
 */
@Composable
fun RandomEmojiAvatar(
    modifier: Modifier = Modifier,
    displayName: String = "",
    displayMail: String = "",
    isAuthorized: Boolean = false,
    isPro: Boolean = false,
    onLoginClick: () -> Unit = {},
    onLinkMail: () -> Unit = {},
    onLinkTelegram: () -> Unit = {},
) {
    // The list is rebuilt on every recomposition, but only the first pick is used, because
    // remember below runs its block once per composition lifetime.
    val emojis = listOf(
        "😎", "👽", "🤖", "👾", "🧙‍♂️", "🦸‍♂️", "🧛‍♂️", "🧞‍♂️", "🧟‍♂️",
        "🧑‍🚀", "🥷", "🦹‍♀️", "🧑‍💻", "👨‍🚀", "👨‍🔬", "🧝‍♂️", "🥳", "🏄‍♀️", "👻"
    )
    // Picked once and kept across recompositions so the avatar stays stable.
    val randomEmoji = remember { emojis.random() }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The wrapping Box is only as large as the avatar, so the badge's BottomCenter alignment
        // is measured against the avatar's lower edge.
        Box(modifier = Modifier.wrapContentSize()) {

            // The opaque circular fill comes before avatarBackground in the chain, so for pro
            // users the ring and its bgPrimary border sit on the same 100 dp circle.
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .background(color = appColors.bgOpaque, shape = CircleShape)
                    .avatarBackground(isPro),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = randomEmoji,
                    fontSize = 40.sp,
                    textAlign = TextAlign.Center,
                )
            }

            if (isPro) {
                // The offset moves the badge down by spacing05 without changing layout size, so it
                // overlaps the avatar's edge. The 4 dp bgPrimary border and 4 dp padding form a
                // cut-out ring around the gradient pill, and the inner 8 by 4 dp padding sizes the
                // pill around the text.
                Text(
                    text = "PRO",
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .offset(y = AppSpacing.spacing05)
                        .wrapContentSize()
                        .border(4.dp, appColors.bgPrimary, CircleShape)
                        .padding(4.dp)
                        .purpleHorizontalGradient(CircleShape)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = Color.White,
                    style = text12Medium
                )
            }
        }
        // Offset does not reserve space, so a pro badge hangs spacing05 below the Box; doubling
        // the spacer keeps the same visible gap beneath the badge that non-pro users get beneath
        // the circle.
        Spacer(Modifier.height(if (isPro) AppSpacing.spacing05 * 2 else AppSpacing.spacing05))

        // The two visibility blocks take opposite conditions, so only one of the login button and
        // the link rows is requested visible at a time.
        SmoothExpandVisibility(!isAuthorized) {
            // Width is clamped between 140 and 150 dp, so the button neither shrinks to its label
            // nor stretches across the column.
            LagomButton(
                modifier = Modifier.widthIn(min = 140.dp, max = 150.dp),
                text = stringResource(R.string.profile_login),
                onClick = { onLoginClick() },
                color = appColors.bgOpaque,
            )
        }

        SmoothExpandVisibility(isAuthorized) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The whole row, icon and text together, is the tap target for linking Telegram.
                Row(
                    modifier = Modifier.clickable(
                        onClick = { onLinkTelegram() }
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Image(
                        painter = painterResource(R.drawable.telegram_icon),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    // isBlank treats both the default "" and whitespace-only names as missing, so
                    // the link prompt string is shown instead.
                    Text(
                        text = if (displayName.isBlank()) stringResource(R.string.settings_telegram_link) else displayName,
                        color = appColors.textSecondary,
                        style = text15Regular
                    )
                }

                Row(
                    modifier = Modifier.clickable(
                        onClick = { onLinkMail() }
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_mail),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = appColors.textSecondary
                    )
                    // Same fallback as the Telegram row: a blank displayMail shows the mail link
                    // prompt.
                    Text(
                        text = if (displayMail.isBlank()) stringResource(R.string.settings_mail_link) else displayMail,
                        color = appColors.textSecondary,
                        style = text15Regular
                    )
                }
            }

        }
    }
}

// Pro users get a gradient ring separated from the avatar by a background-colored border.
@Composable
private fun Modifier.avatarBackground(isPro: Boolean): Modifier {
    return if (isPro) {
        // The gradient border is applied first, and the wider 6.5 dp bgPrimary border then goes on
        // the same circle.
        purpleGradientBorder(
            borderWidth = 1.5.dp,
            shape = CircleShape,
        )
            .border(6.5.dp, appColors.bgPrimary, CircleShape)
    } else {
        // Returning the receiver keeps the size and background already in the chain unchanged.
        this
    }
}


/**
 * Because isAuthorized is false, the link rows are hidden, so the sample name and mail do not
 * appear; the preview shows the badge, the ring and the login button.
 */
@Preview
@Composable
private fun RandomEmojiAvatarPreview() {
    AppTheme(previewContent = {
        RandomEmojiAvatar(
            isAuthorized = false,
            isPro = true,
            displayName = "Sample User",
            displayMail = "sample.user@mail.example",
        )
    })
}
