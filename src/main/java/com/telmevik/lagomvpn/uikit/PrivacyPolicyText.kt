/*
 * Renders a centred legal notice in which the privacy-policy and terms labels are clickable links
 * and an optional restore-purchase label is appended at the end. When a template resource is
 * given, its text is split at the positional placeholders and the links go into the gaps.
 * Otherwise the notice is assembled from the lead text and the divider. Both paths share the same
 * link and plain span styles, and the private builder extensions add every link span.
 */
package com.telmevik.lagomvpn.uikit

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
import androidx.compose.ui.text.withStyle
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.resources.R

/**
 * Each tag labels one clickable annotation, but clicks are handled through the listener lambda
 * rather than by looking up the tag.
 */
private const val TAG_PRIVACY = "privacy"
private const val TAG_TERMS = "terms"
private const val TAG_RESTORE = "restore"

/**
 * The dollar sign is escaped, so these match literal Android positional format markers; the
 * template is split at them and never formatted.
 */
private const val PLACEHOLDER_1 = "%1\$s"
private const val PLACEHOLDER_2 = "%2\$s"

@Composable
fun PrivacyPolicyText(
  modifier: Modifier = Modifier,
  agreementTextRes: Int? = null,
  policyLabel: String = stringResource(id = R.string.legal_link_privacy),
  termsLabel: String = stringResource(id = R.string.legal_link_terms),
  restoreLabel: String? = null,
  leadText: String = stringResource(id = R.string.legal_authorization),
  divider: String = stringResource(id = R.string.onboarding_policy_divider),
  onPrivacyPolicyClicked: () -> Unit,
  onTermsOfUseClicked: () -> Unit,
  onRestorePurchase: (() -> Unit)? = null,
) {
  val linkStyle = TextLinkStyles(
    style = SpanStyle(
      color = getAppColors()
        .textTertiary,
      textDecoration = TextDecoration.Underline
    )
  )

  val regularStyle = SpanStyle(
    color = getAppColors().textTertiary,
  )

  val annotatedText = if (agreementTextRes != null) {
    // The template is cut at its placeholders; the policy and terms links go into the gaps.
    val template = LocalResources.current.getString(agreementTextRes)
    val parts = template.split(PLACEHOLDER_1, PLACEHOLDER_2)

    buildAnnotatedString {
      withStyle(regularStyle) {
        // getOrElse supplies empty text when the template has fewer placeholders, so both links
        // are still appended.
        append(parts.getOrElse(0) { "" })
      }
      appendClickableText(policyLabel, linkStyle, TAG_PRIVACY, onPrivacyPolicyClicked)

      withStyle(regularStyle) {
        append(parts.getOrElse(1) { "" })
      }
      appendClickableText(termsLabel, linkStyle, TAG_TERMS, onTermsOfUseClicked)

      if (parts.size > 2) {
        withStyle(regularStyle) {
          append(parts[2])
        }
      }

      appendRestoreLabel(restoreLabel, linkStyle, regularStyle, onRestorePurchase)
    }
  } else {
    buildAnnotatedString {
      withStyle(regularStyle) {
        // Trimming and then adding one space leaves exactly one space before the link, e.g. "By
        // continuing, " becomes "By continuing, ".
        append(leadText.trimEnd())
        append(" ")
      }

      appendClickableText(policyLabel, linkStyle, TAG_PRIVACY, onPrivacyPolicyClicked)

      withStyle(regularStyle) {
        // The divider gets spaces on both sides so it stays apart from the two links.
        append(" $divider ")
      }
      appendClickableText(termsLabel, linkStyle, TAG_TERMS, onTermsOfUseClicked)

      appendRestoreLabel(restoreLabel, linkStyle, regularStyle, onRestorePurchase)
    }
  }

  Text(
    text = annotatedText,
    style = text12Medium
      .copy(textAlign = TextAlign.Center),
    modifier = modifier
  )
}

/**
 * Adds nothing when the label is null; otherwise it appends a ". " separator and the link, and a
 * null callback makes the link do nothing on click.
 */
private fun AnnotatedString.Builder.appendRestoreLabel(
  restoreLabel: String?,
  linkStyle: TextLinkStyles,
  regularStyle: SpanStyle,
  onRestorePurchase: (() -> Unit)?,
) {
  if (restoreLabel != null) {
    withStyle(regularStyle) {
      append(". ")
    }
    appendClickableText(restoreLabel, linkStyle, TAG_RESTORE, onClick = {
      onRestorePurchase?.invoke()
    })
  }
}

private fun AnnotatedString.Builder.appendClickableText(
  text: String,
  style: TextLinkStyles,
  tag: String,
  onClick: () -> Unit,
) {
  val index = pushLink(
    LinkAnnotation.Clickable(tag = tag, styles = style, linkInteractionListener = { onClick() })
  )
  try {
    append(text)
  } finally {
    // Popping in finally keeps the builder's span stack balanced, so text appended later is not
    // swallowed into this link.
    pop(index)
  }
}
