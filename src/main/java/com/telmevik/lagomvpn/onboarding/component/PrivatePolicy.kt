/*
 * Turns the onboarding legal string resource into styled text whose underlined link spans carry
 * string annotations that a click handler can look up by key.
 */
package com.telmevik.lagomvpn.onboarding.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

import com.telmevik.resources.R

@Composable
fun PolicyText(): AnnotatedString {
    val policyText = stringResource(R.string.legal_onboarding_step1)
    // Keyed on the resolved text, so parsing reruns only when the resource text changes.
    return remember(policyText) {
        buildAnnotatedAgreementString(policyText)
    }
}

private fun buildAnnotatedAgreementString(policyText: String): AnnotatedString {
    // Matches <u id="N">link text</u>; the id selects the annotation key.
    val pattern = Regex("""<u id="(\d+)">(.*?)</u>""")

    val builder = AnnotatedString.Builder()
    var index = 0

    pattern.findAll(policyText).forEach { matchResult ->
        val plainTextSection = policyText.substring(index, matchResult.range.first)
        builder.append(plainTextSection)

        val id = matchResult.groupValues[1]
        var annotationKey = matchResult.groupValues[1]
        val linkText = matchResult.groupValues[2]

        // Id 0 maps to PrivacyPolicy and id 1 to TermsOfUse; any other id keeps its digits as the
        // key, so id 7 gives the key "7".
        if (id == "0"){
            annotationKey = "PrivacyPolicy"
        } else if (id == "1") {
            annotationKey = "TermsOfUse"
        }

        builder.pushStringAnnotation(annotationKey, annotationKey)
        builder.withStyle(
            SpanStyle(
                color = Color.White.copy(alpha = 0.25f),
                textDecoration = TextDecoration.Underline,
            )
        ) {
            append(linkText)
        }
        // Closes the annotation opened above so later text is not tagged.
        builder.pop()

        // Skips past the closing tag; a match spanning 10..40 resumes copying at 41.
        index = matchResult.range.last + 1
    }

    // Copies the tail after the last tag; with no tags, the whole string is appended unchanged.
    if (index < policyText.length) {
        builder.append(policyText.substring(index))
    }

    return builder.toAnnotatedString()
}
