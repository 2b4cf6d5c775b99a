/*
 * Renders a raffle FAQ panel in Compose: a centered heading, seven question-and-answer rows built
 * from string resources, then two footer texts that pass taps back to the caller. Data flows one
 * way: resources are resolved into pairs, each pair becomes a FaqItem, and taps leave only through
 * the two lambda parameters, so the caller decides what a tap does. The only remembered value is
 * the link listener. The preview wraps the section in AppTheme so theme colors and text styles
 * resolve.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.FaqItem
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium
import com.telmevik.resources.R

/**
 * Both callbacks default to no-ops, so the section can be shown without handlers, as the preview
 * does; taps then do nothing.
 */
@Composable
fun RaffleFaqSection(
    modifier: Modifier = Modifier,
    onFullRulesClick: () -> Unit = {},
    onDetailsClick: () -> Unit = {},
) {
    // List order is display order. The pairs are rebuilt on each recomposition, and stringResource
    // reads the current configuration, so a locale change yields the new texts.
    val faqItems: List<Pair<String, String>> = listOf(
        stringResource(R.string.raffle_faq_item_how_to_participate)
            to stringResource(R.string.raffle_faq_answer_how_to_participate),
        stringResource(R.string.raffle_faq_item_results_and_rewards)
            to stringResource(R.string.raffle_faq_answer_results_and_rewards),
        stringResource(R.string.raffle_faq_item_how_to_get_coins)
            to stringResource(R.string.raffle_faq_answer_how_to_get_coins),
        stringResource(R.string.raffle_faq_item_when_coins_accrue)
            to stringResource(R.string.raffle_faq_answer_when_coins_accrue),
        stringResource(R.string.raffle_faq_item_daily_login_coins)
            to stringResource(R.string.raffle_faq_answer_daily_login_coins),
        stringResource(R.string.raffle_faq_item_how_tickets_accrue)
            to stringResource(R.string.raffle_faq_answer_how_tickets_accrue),
        stringResource(R.string.raffle_faq_item_where_to_check_tickets)
            to stringResource(R.string.raffle_faq_answer_where_to_check_tickets),
    )

    // Modifier order matters: clip precedes background, so the fill is cut to the rounded top
    // corners, while the bottom stays square; padding comes last, so the background also covers
    // the 16dp and 24dp insets.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(
                RoundedCornerShape(
                    topStart = AppRadius.radius09,
                    topEnd = AppRadius.radius09,
                    bottomStart = 0.dp,
                    bottomEnd = 0.dp,
                )
            )
            .background(appColors.surface01)
            .padding(horizontal = 16.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // Unlike the FAQ entries, the heading is a literal rather than a string resource, so it
        // does not follow the resource locale.
        Text(
            text = "Вопросы и ответы",
            modifier = Modifier.fillMaxWidth(),
            style = text20Medium,
            color = appColors.textPrimary,
            textAlign = TextAlign.Center,
        )

        // Spacing is layered: the outer 24dp separates the heading from this block, and this inner
        // 12dp separates the FAQ rows and the two footer texts.
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            faqItems.forEach { (question, answer) ->
                FaqItem(title = question, description = answer)
            }

            // The click area spans the full width, so a tap anywhere on this line, not only on the
            // glyphs, calls onFullRulesClick.
            Text(
                text = stringResource(R.string.raffle_faq_full_rules),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onFullRulesClick),
                style = text12Medium,
                color = appColors.textSecondary,
                textAlign = TextAlign.Center,
            )

            // Only the second span is a link; the first sentence is plain styled text, so tapping
            // it does nothing.
            Text(
                text = buildAnnotatedString {
                    withStyle(style = SpanStyle(color = appColors.textSecondary)) {
                        append("Билеты начисляются автоматически. ")
                    }
                    withLink(
                        LinkAnnotation.Clickable(
                            tag = "raffle_info",
                            styles = TextLinkStyles(
                                style = SpanStyle(
                                    color = appColors.textSecondary,
                                    textDecoration = TextDecoration.Underline,
                                ),
                            ),
                            linkInteractionListener = remember(onDetailsClick) {
                                // Keyed on onDetailsClick, the listener is reused while the same
                                // lambda instance is passed; a new lambda builds a new listener,
                                // so the latest callback is invoked.
                                LinkInteractionListener { onDetailsClick() }
                            },
                        ),
                    ) {
                        append("Подробнее")
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                style = text12Medium,
                color = appColors.textSecondary,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Uses default parameters, so the preview shows the section with inert click handlers.
 */
@Preview
@Composable
private fun RaffleFaqSectionPreview() {
    AppTheme {
        RaffleFaqSection()
    }
}
