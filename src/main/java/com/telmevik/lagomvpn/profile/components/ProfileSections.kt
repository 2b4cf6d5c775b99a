/*
 * Compose building blocks for the profile screen: a two-column grid of contact boxes, a rounded
 * label for pro status, a wrapper around the referral bonus box, an FAQ list with an optional
 * heading, and a support prompt with a button. None of them holds state; every click leaves
 * through a lambda, either passed in directly or carried on the items, so the calling screen owns
 * all behavior. Text is resolved from resource ids during composition. The previews at the end
 * render each piece inside AppTheme with sample data.
 */
package com.telmevik.lagomvpn.profile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.FaqItem
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.LagomButtonIconPosition
import com.telmevik.lagomvpn.uikit.LagomContactsBox
import com.telmevik.lagomvpn.uikit.ReferralBonusBox
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text10Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.resources.R

/**
 * Lays contacts out two per row, with each box taking an equal share of the row width.
 */
@Composable
fun ProfileContactsSection(
    items: List<LagomContactItem>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing04),
        horizontalAlignment = Alignment.Start
    ) {

        // Splits the list into rows of at most two, so only the last row can be short; for
        // example, five items give rows of 2, 2 and 1, and an empty list draws no rows, leaving
        // the column empty.
        val chunks = items.chunked(2)

        chunks.forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing04),
                verticalAlignment = Alignment.Top
            ) {
                // Each box gets weight 1f, so two boxes split the row evenly after the spacing04
                // gap.
                rowItems.forEach { item ->
                    LagomContactsBox(
                        iconRes = item.iconRes,
                        text = item.text,
                        onClick = item.onClick,
                        modifier = Modifier.weight(1f)
                    )
                }

                // A lone item keeps half the row width
                if (rowItems.size == 1) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Shows the given text exactly as passed, centered on a rounded opaque pill; it does no date
 * formatting of its own.
 */
@Composable
fun ProInfoRow(
    dateText: String,
    modifier: Modifier = Modifier,
) {
    // Background comes before padding in the modifier chain, so the spacing02 padding lies inside
    // the colored shape; swapping the order would leave the padding outside the pill.
    Row(
        modifier = modifier
            .background(
                color = appColors.bgOpaque,
                shape = RoundedCornerShape(AppRadius.radius03)
            )
            .padding(AppSpacing.spacing02),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = dateText,
            style = text10Medium,
            color = appColors.textSecondary,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun ReferralSection(
    onShareClick: () -> Unit,
    onCopyClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier goes on this Box rather than on ReferralBonusBox, and share maps to
    // the box's primary action while copy maps to its secondary one.
    Box(modifier = modifier) {
        ReferralBonusBox(
            onPrimaryClick = onShareClick,
            onSecondaryClick = onCopyClick
        )
    }
}

/**
 * Passes isPro, onPaywallClick and the three link strings unchanged to every FaqItem, so all
 * entries behave alike; the list spacing also separates the optional title from the first item.
 */
@Composable
fun FaqSection(
    items: List<FaqUiItem>,
    isPro: Boolean = false,
    onPaywallClick: () -> Unit = {},
    withTitle: Boolean = true,
    playStoreLink: String = "https://links.example/store",
    tgBotUrl: String = "https://chat.example/support_bot",
    tgChannelUrl: String = "https://chat.example/channel",
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
        horizontalAlignment = Alignment.Start
    ) {

        if (withTitle) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = AppSpacing.spacing08),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.faq_title),
                    style = text18Medium,
                    color = appColors.textPrimary
                )
            }
        }

        // Question and answer are string resource ids resolved here; with an empty list only the
        // title shows, or nothing if withTitle is false.
        items.forEach { item ->
            FaqItem(
                title = stringResource(item.question),
                description = stringResource(item.answer),
                isPro = isPro,
                onPaywallClick = onPaywallClick,
                playStoreLink = playStoreLink,
                tgBotUrl = tgBotUrl,
                tgChannelUrl = tgChannelUrl
            )
        }
    }
}

/**
 * A centered caption above a support button, which is spaced below the caption by spacing06.
 */
@Composable
fun FaqSupportBlock(
    onSupportClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = AppSpacing.spacing08),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = stringResource(R.string.no_answer_caption),
            style = text14Regular,
            color = appColors.textSecondary,
            textAlign = TextAlign.Center
        )
        // The button takes 70% of the column width and is centered by the column's horizontal
        // alignment.
        LagomButton(
            text = stringResource(R.string.button_faq_support),
            iconRes = R.drawable.ic_support,
            iconPosition = LagomButtonIconPosition.START,
            onClick = { onSupportClick() },
            modifier = Modifier
                .padding(top = AppSpacing.spacing06)
                .fillMaxWidth(0.7f)
        )
    }
}


@Preview
@Composable
fun ProfileContactsSectionPreview() {
    // Four items split into two full rows of two, so this preview never reaches the spacer branch.
    val items = listOf(
        LagomContactItem(
            R.drawable.ic_telegram,
            stringResource(R.string.button_social_media_tiktok)
        ) {},
        LagomContactItem(
            R.drawable.ic_youtube,
            stringResource(R.string.button_social_media_tiktok)
        ) {},
        LagomContactItem(
            R.drawable.tiktok,
            stringResource(R.string.button_social_media_tiktok)
        ) {},
        LagomContactItem(
            R.drawable.ic_mail,
            stringResource(R.string.button_social_media_tiktok)
        ) {}
    )

    AppTheme {
        Box(
            modifier = Modifier
                .background(appColors.bgPrimary)
                .padding(16.dp)
        ) {
            ProfileContactsSection(items, Modifier.fillMaxWidth())
        }
    }
}

@Preview
@Composable
fun FaqSectionPreview() {
    // Two entries exercise the per-item loop; every other FaqSection argument keeps its default.
    val items = listOf(
        FaqUiItem(R.string.button_social_media_tiktok, R.string.support_cell_email_title),
        FaqUiItem(R.string.button_social_media_tiktok, R.string.support_cell_email_title)
    )

    AppTheme {
        Box(
            modifier = Modifier
                .background(appColors.bgPrimary)
                .padding(16.dp)
        ) {
            // Uses the defaults: not pro, title shown, and a no-op paywall click.
            FaqSection(items = items)
        }
    }
}

@Preview
@Composable
fun ReferralSectionPreview() {
    AppTheme {
        // Rendered without the background Box that the other previews use, so it shows on the
        // default preview surface.
        ReferralSection(onShareClick = {}, onCopyClick = {})
    }
}

@Preview
@Composable
fun FaqSupportBlockPreview() {
    AppTheme {
        // The support click is a no-op here, so the preview shows layout only.
        FaqSupportBlock(onSupportClick = {})
    }
}
