/*
 * Renders an expandable FAQ card in Compose: a clickable header row with a title and a rotating
 * arrow, and below it a description that animates in and out. Before display, the description
 * string is turned into an AnnotatedString by walking the matches of faqTokenRegex. Text between
 * matches is copied unchanged. Each match becomes a URL link, a clickable paywall action or
 * nothing, depending on its capture groups and on whether the user is PRO. The two append helpers
 * wrap each piece of link text in a LinkAnnotation using the shared urlLinkStyle.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Medium
import com.telmevik.resources.R

/**
 * Tag given to the clickable annotation created for paywall links.
 */
private const val FAQ_PAYWALL_TAG = "faq_paywall"

private val faqTokenRegex = Regex("")

/**
 * Shared by every link appended in toFaqAnnotatedText, whether it is a URL link or an action link,
 * so all links look the same.
 */
private val urlLinkStyle = TextLinkStyles(
    style = SpanStyle(
        color = Color(0xFF4A90E2),
        textDecoration = TextDecoration.None,
    ),
)

@Composable
fun FaqItem(
    title: String,
    description: String,
    isPro: Boolean = false,
    onPaywallClick: () -> Unit = {},
    playStoreLink: String = "",
    tgBotUrl: String = "",
    tgChannelUrl: String = "https://t.me/example_channel",
    modifier: Modifier = Modifier,
) {
    // Held per composable instance. It starts collapsed and is reset if the item leaves
    // composition; only the header row toggles it.
    var expanded by remember { mutableStateOf(false) }
    // Animates between 0 and 180 degrees, so the arrow flips while the card expands or collapses.
    val arrowRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "arrowRotation",
    )
    // Rebuilt only when one of these keys changes. A caller passing a new onPaywallClick lambda on
    // each recomposition forces a rebuild every time.
    val annotatedDescription = remember(description, isPro, onPaywallClick, playStoreLink, tgBotUrl, tgChannelUrl) {
        description.toFaqAnnotatedText(isPro, onPaywallClick, playStoreLink, tgBotUrl, tgChannelUrl)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape = RoundedCornerShape(16.dp))
            .background(color = appColors.bgOpaque)
    ) {
        // Only this header row handles clicks; taps on the description text do not collapse the
        // card.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded }
                .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A weight of 1f gives the title all remaining width, so the 24dp arrow stays at the
            // end of the row.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = appColors.textPrimary,
                style = text16Medium,
            )
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_bottom_28),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .rotate(arrowRotation),
                tint = appColors.textSecondary,
            )
        }

        // The description is composed only while it is visible or animating.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            Text(
                text = annotatedDescription,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 12.dp),
                color = appColors.textSecondary,
                style = text14Regular,
            )
        }
    }
}

/**
 * Appends output in source order, using lastEnd as the index just past the last consumed match.
 * For example, in a 20-character string with one match at range 5..9, it appends characters 0 to 4
 * as plain text, then the match's output, sets lastEnd to 10, and after the loop appends
 * characters 10 to 19.
 */
private fun String.toFaqAnnotatedText(
    isPro: Boolean,
    onPaywallClick: () -> Unit,
    playStoreLink: String,
    tgBotUrl: String,
    tgChannelUrl: String,
): AnnotatedString = buildAnnotatedString {
    var lastEnd = 0
    faqTokenRegex.findAll(this@toFaqAnnotatedText).forEach { match ->
        val tagName = match.groups.elementAtOrNull(2)?.value
        val paywallForPro = isPro && tagName == "paywall"

        // The gap is appended only when it is non-empty, so back-to-back matches add no plain text
        // between them.
        if (match.range.first > lastEnd) {
            val plainText = substring(lastEnd, match.range.first)
            append(if (paywallForPro) plainText.trimEnd(*charArrayOf()) else plainText)
        }

        val textBeforeLink = match.groups.elementAtOrNull(1)?.value
        val target = tagName
        // This branch needs both group 1 and group 2. Otherwise the match is handled through
        // groups 3 and 4 below.
        if (textBeforeLink != null && target != null) {
            // Named targets are replaced by the runtime parameters. Any other target is used
            // directly as the link URL.
            when {
                // Paywall links are shown only to non-PRO users
                target == "paywall" && !isPro ->
                    appendActionLink(textBeforeLink, FAQ_PAYWALL_TAG, urlLinkStyle, onPaywallClick)
                // For PRO users the whole match is consumed but produces no output, so its link
                // text is dropped.
                target == "paywall" -> Unit
                // Static placeholders — replaced with runtime values
                target == "play_store_link" -> appendUrlLink(textBeforeLink, playStoreLink, urlLinkStyle)
                target == "" -> appendUrlLink(textBeforeLink, tgBotUrl, urlLinkStyle)
                target == "base_tg_channel_url" -> appendUrlLink(textBeforeLink, tgChannelUrl, urlLinkStyle)
                else -> appendUrlLink(textBeforeLink, target, urlLinkStyle)
            }
        } else {
            // If neither group 3 nor group 4 is present, the match adds no text at all.
            val textAfterLink = match.groups.elementAtOrNull(3)?.value
            val urlText = match.groups.elementAtOrNull(4)?.value
            when {
                // Telegram handles link to the bot or to the handle's t.me page
                textAfterLink != null -> {
                    val handle = textAfterLink.removePrefix("@")
                    // The link text keeps its original form, including any "@". Only the URL is
                    // derived from the handle without the prefix.
                    val url = if (handle.equals("", ignoreCase = true)) {
                        tgBotUrl
                    } else {
                        "https://t.me/$handle"
                    }
                    appendUrlLink(textAfterLink, url, urlLinkStyle)
                }
                urlText != null -> {
                    // The trimmed value serves as both the link text and the URL. Anything trimEnd
                    // removed from urlText is appended afterwards as plain text, so no characters
                    // are lost.
                    val url = urlText.trimEnd(*charArrayOf())
                    appendUrlLink(url, url, urlLinkStyle)
                    append(urlText.removePrefix(url))
                }
            }
        }

        // range.last is inclusive, so adding 1 points just past the match.
        lastEnd = match.range.last + 1
    }
    // Appends the text after the last match. When there are no matches, the whole string is
    // appended here.
    if (lastEnd < this@toFaqAnnotatedText.length) {
        append(this@toFaqAnnotatedText.substring(lastEnd))
    }
}

private fun AnnotatedString.Builder.appendActionLink(
    text: String,
    tag: String,
    styles: TextLinkStyles,
    onClick: () -> Unit,
) {
    // onClick runs when the annotated text is tapped and is not called while the string is being
    // built.
    val linkIndex = pushLink(
        LinkAnnotation.Clickable(
            tag = tag,
            styles = styles,
            linkInteractionListener = {
                onClick()
            },
        ),
    )
    // Popping in finally keeps the builder's annotation stack balanced even if append throws.
    // pop(linkIndex) closes this link and anything pushed after it.
    try {
        append(text)
    } finally {
        pop(linkIndex)
    }
}

private fun AnnotatedString.Builder.appendUrlLink(
    text: String,
    url: String,
    styles: TextLinkStyles,
) {
    // No interaction listener is given, so Compose's default link handling opens the URL on tap.
    val linkIndex = pushLink(LinkAnnotation.Url(url = url, styles = styles))
    try {
        append(text)
    } finally {
        pop(linkIndex)
    }
}

/**
 * Uses the default link parameters and isPro set to false. The item starts collapsed, so the
 * description appears only after a click in interactive preview.
 */
@Preview(name = "FaqItem", showBackground = true, backgroundColor = 0xFF00050E)
@Composable
fun FaqItemPreview() {
    AppTheme {
        FaqItem(
            title = "How do I connect the VPN?",
            description = "Connecting is done in one click. Backup server is setup to achieve strong and stable connection.",
        )
    }
}
