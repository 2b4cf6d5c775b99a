/*
 * Turns plain text into an AnnotatedString where each http or https URL is underlined in the given
 * color and clickable. Text between matches is copied unchanged, so output offsets match input
 * offsets.
 */
package com.telmevik.lagomvpn.online_chat_hde.usecases

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.style.TextDecoration

object ParseLinksUseCase {

    private val URL_REGEX = Regex(
        "https?://[^\\s<>\"{}|\\\\^`\\[\\]]+"
    )

    const val URL_TAG = "URL"

    fun execute(text: String, linkColor: Color): AnnotatedString {
        val builder = AnnotatedString.Builder()
        var lastIndex = 0

        URL_REGEX.findAll(text).forEach { match ->
            if (match.range.first > lastIndex) {
                builder.append(text.substring(lastIndex, match.range.first))
            }

            val linkStart = builder.length
            val linkAnnotation = LinkAnnotation.Url(
                url = match.value,
                styles = TextLinkStyles(
                    style = SpanStyle(
                        color = linkColor,
                        textDecoration = TextDecoration.Underline
                    )
                )
            )
            builder.pushLink(linkAnnotation)
            builder.append(match.value)
            builder.pop()

            // Adds a tagged string annotation over the same span so callers can look the URL up by
            // URL_TAG as well as through the link.
            builder.addStringAnnotation(
                tag = URL_TAG,
                annotation = match.value,
                start = linkStart,
                end = builder.length
            )

            lastIndex = match.range.last + 1
        }

        if (lastIndex < text.length) {
            builder.append(text.substring(lastIndex))
        }

        return builder.toAnnotatedString()
    }
}
