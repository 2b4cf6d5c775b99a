/*
 * Builds the paywall's legal notice as one centred text with three clickable links and the plan's
 * price inserted. A template is picked by billing period and read raw, then cut apart at its
 * positional placeholders. The pieces are rejoined around the link labels and the price. Nothing
 * is rendered when no billing data is given.
 */
package com.telmevik.lagomvpn.billing.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink

import com.fenvimex.lagomvpn.data.BillingData
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text10Medium
import com.telmevik.resources.R

private const val PLACEHOLDER_TERMS = "%2\$s"
private const val PLACEHOLDER_PRIVACY = "%3\$s"
private const val PLACEHOLDER_RESTORE = "%4\$s"
private const val PLACEHOLDER_PRICE = "%1\$s"

private const val TAG_TERMS = "terms"
private const val TAG_PRIVACY = "privacy"
private const val TAG_RESTORE = "restore"

@Composable
fun BillingLegalText(
    data: BillingData?,
    ui: GooglePriceUi?,
    modifier: Modifier = Modifier,
    onPrivacyPolicyClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit,
    onRestorePurchase: () -> Unit,
) {
    data ?: return

    val costPerMonth = stringResource(data.costPerMonth)
    val costNow = data.costNow?.let { stringResource(it) }
    // The price comes from ui.mainPrice when present. If that is absent and a current cost exists,
    // it comes from that cost's final price. Otherwise it is the amount taken from the monthly
    // cost.
    val mainPrice =
        ui?.mainPrice
            ?: if (data.costNow != null) {
                // costNow is non-null here, so the empty fallback only covers extraction returning
                // null.
                costNow?.extractFinalPrice() ?: ""
            } else {
                costPerMonth.extractAmountOnly()
            }

    val termsText = stringResource(R.string.legal_link_terms)
    val privacyText = stringResource(R.string.legal_link_privacy)
    val restoreText = stringResource(R.string.legal_link_restore)

    val linkStyles =
        TextLinkStyles(
            style = SpanStyle(
                color = appColors.textTertiary,
                textDecoration = TextDecoration.Underline,
            ),
        )

    val legalText =
        run {
            // The string is fetched without format arguments, so the %n$s markers stay literal and
            // can be split on below.
            val resources = LocalResources.current
            val resId = legalPaywallRes(data)
            resources.getString(resId)
        }

    // Each split works on the tail (index 1) of the previous split, so the template must hold the
    // placeholders in the order terms, privacy, restore, price. For "A %2$s B %3$s C %4$s D %1$s
    // E" the result is A, terms link, B, privacy link, C, restore link, D, price, E. If a
    // placeholder is missing, every later piece becomes "", though its link is still appended.
    // Pieces after a repeated placeholder's second part are dropped.
    val termsSplit = legalText.split(PLACEHOLDER_TERMS)
    val privacySplit = termsSplit.getOrElse(1) { "" }.split(PLACEHOLDER_PRIVACY)
    val restoreSplit = privacySplit.getOrElse(1) { "" }.split(PLACEHOLDER_RESTORE)
    val finalSplit = restoreSplit.getOrElse(1) { "" }.split(PLACEHOLDER_PRICE)

    val annotatedString =
        buildAnnotatedString {
            append(termsSplit.getOrElse(0) { "" })
            appendClickableText(termsText, linkStyles, TAG_TERMS, onTermsOfUseClicked)

            append(privacySplit.getOrElse(0) { "" })
            appendClickableText(privacyText, linkStyles, TAG_PRIVACY, onPrivacyPolicyClicked)

            append(restoreSplit.getOrElse(0) { "" })
            appendClickableText(restoreText, linkStyles, TAG_RESTORE, onRestorePurchase)

            append(finalSplit.getOrElse(0) { "" })
            append(mainPrice)
            append(finalSplit.getOrElse(1) { "" })
        }

    Text(
        text = annotatedString,
        modifier = modifier,
        style =
            text10Medium.copy(
                color = appColors.textTertiary,
                textAlign = TextAlign.Center,
            ),
    )
}

/**
 * Wraps the text in a clickable link annotation whose listener calls onClick, using the given
 * style and tag.
 */
private fun AnnotatedString.Builder.appendClickableText(
    text: String,
    style: TextLinkStyles,
    tag: String,
    onClick: () -> Unit,
) {
    val linkAnnotation =
        LinkAnnotation.Clickable(
            tag = tag,
            styles = style,
            linkInteractionListener = { onClick() },
        )
    withLink(linkAnnotation) {
        append(text)
    }
}

/**
 * Period titles other than the three matched ones fall back to the one-month template.
 */
private fun legalPaywallRes(data: BillingData): Int =
    when (data.periodTitle) {
        R.string.week_1_title -> R.string.legal_paywall_1_week
        R.string.month_3_title -> R.string.legal_paywall_3_month
        R.string.month_12_title -> R.string.legal_paywall_12_month
        else -> R.string.legal_paywall_1_month
    }
