/*
 * Shows a modal bottom sheet that explains why an email is asked for, with an image, a title, a
 * description containing a tappable privacy-policy link, and a confirm button. The caller controls
 * visibility through isVisible. Both the link and the button first run the sheet's hide animation
 * in a coroutine, and only when that job completes do they report dismissal. The link then also
 * triggers the privacy-policy action.
 */
package com.telmevik.lagomvpn.onboarding.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.tooling.preview.Preview
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.resources.R
import kotlinx.coroutines.launch

@Composable
fun WhyEmailBottomSheet(
    isVisible: Boolean,
    onDismissRequest: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
) {
    // While hidden, nothing is composed, so the coroutine scope and sheet state are discarded and
    // start fresh the next time the sheet is shown.
    if (!isVisible) return

    val coroutineScope = rememberCoroutineScope()
    // With partial expansion skipped, the sheet opens straight to full height and hides without
    // stopping halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    LagomModalBottomSheet(sheetState = sheetState, onDismissRequest = onDismissRequest) {
        Image(
            painter = painterResource(R.drawable.what_is_profile_explainer),
            contentDescription = null,
            modifier =
                Modifier.align(Alignment.CenterHorizontally)
                    .padding(vertical = AppSpacing.spacing06),
        )

        Text(
            text = stringResource(R.string.auth_why_email),
            modifier = Modifier.fillMaxWidth().padding(top = AppSpacing.spacing03),
            color = appColors.textPrimary,
            textAlign = TextAlign.Center,
            style = text18Medium,
        )

        val template = stringResource(R.string.auth_why_email_description)
        val privacyPolicyLabel = stringResource(R.string.legal_link_privacy)
        val linkStyle =
            TextLinkStyles(
                style =
                    SpanStyle(
                        color = appColors.textSecondary,
                        textDecoration = TextDecoration.Underline,
                    )
            )

        // Keyed on every value the listener captures, so a new listener is built only when one of
        // them changes.
        val linkInteractionListener =
            remember(coroutineScope, sheetState, onDismissRequest, onPrivacyPolicyClick) {
                LinkInteractionListener {
                    // invokeOnCompletion fires once the hide job finishes, whether it completes or
                    // is cancelled, and reports dismissal before the privacy-policy action.
                    coroutineScope.launch { sheetState.hide() }.invokeOnCompletion {
                        onDismissRequest()
                        onPrivacyPolicyClick()
                    }
                }
            }

        val annotatedString = buildAnnotatedString {
            // The privacy link is inserted where the %1$s placeholder sits.
            val parts = template.split("%1\$s", limit = 2)

            append(parts[0])
            withLink(LinkAnnotation.Clickable("privacy_policy", linkStyle, linkInteractionListener)) {
                append(privacyPolicyLabel)
            }
            // This check covers templates that have no placeholder, where the split returns a
            // single part.
            if (parts.size > 1) append(parts[1])
        }
        Text(
            text = annotatedString,
            modifier =
                Modifier.fillMaxWidth()
                    .padding(top = AppSpacing.spacing03, bottom = AppSpacing.spacing06),
            color = appColors.textSecondary,
            textAlign = TextAlign.Center,
            style = text15Regular,
        )

        LagomButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.button_understand),
            color = appColors.bgOpaque,
            onClick = {
                coroutineScope.launch { sheetState.hide() }.invokeOnCompletion { onDismissRequest() }
            },
        )
    }
}

@Preview
@Composable
fun WhyEmailBottomSheetPreview() {
    // No-op callbacks wrapped in remember, so the preview renders the sheet already visible with
    // stable lambdas.
    val onDismiss = remember { {} }
    val onUrlClick = remember { {} }
    WhyEmailBottomSheet(
        isVisible = true,
        onDismissRequest = onDismiss,
        onPrivacyPolicyClick = onUrlClick,
    )
}
