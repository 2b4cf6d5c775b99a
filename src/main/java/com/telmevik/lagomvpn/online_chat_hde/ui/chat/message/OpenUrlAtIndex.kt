/*
 * Click handler for annotated text: for the tapped character offset, it finds URL-tagged
 * annotations covering that offset and opens the first one's string through the UriHandler.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import kotlin.collections.firstOrNull

internal class OpenUrlAtIndex(
    private val annotatedText: AnnotatedString,
    private val uriHandler: UriHandler,
) : Function1<Int, Unit> {
    override fun invoke(offset: Int) {
        val annotation = annotatedText
            .getStringAnnotations(
                tag = "URL",
                start = offset,
                end = offset,
            )
            .firstOrNull()

        // An offset with no URL annotation does nothing.
        annotation?.let {
            val url = it.item
            uriHandler.openUri(url)
        }
    }
}
