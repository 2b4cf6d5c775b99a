/*
 * Renders a date as a full-width, centered text line, using the date color, message font size and
 * inner indent padding from a ChatUIConfig; the ChatUIScope overload just passes the scope's ui to
 * the plain one.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig

@Composable
fun ChatUIScope.StartDateDefault(
    date: String
) {
    StartDateDefault(ui, date)
}

@Composable
fun StartDateDefault(
    ui: ChatUIConfig,
    date: String
) {
    // fillMaxWidth lets TextAlign.Center center the date across the whole row instead of inside a
    // box only as wide as the text.
    Text(
        text = date,
        modifier = Modifier
            .fillMaxWidth()
            .padding(ui.dimensions.innerIndent),
        color = ui.colors.dateText,
        fontSize = ui.dimensions.messageFontSize,
        textAlign = TextAlign.Center
    )
}
