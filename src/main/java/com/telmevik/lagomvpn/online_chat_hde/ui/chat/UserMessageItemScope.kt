/*
 * Bundles what a user message renderer needs: the UiMessage, the width measurer, the time label
 * width, the file and image callbacks and the UI config. Unlike the server scope, it has no button
 * or delete handling.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

import com.telmevik.lagomvpn.online_chat_hde.core.ServerOptions
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.message.UserMessageScope
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiMessage

internal class UserMessageItemScope(
    override val getTextWidth: (String, TextUnit) -> Dp,
    override val uiMessage: UiMessage,
    options: ServerOptions,
    override val timeWidth: Dp,
    override val onFileClick: (FileData.Text) -> Unit,
    override val onImageClick: (FileData.Image) -> Unit,
    override val ui: ChatUIConfig,
) : UserMessageScope {
    /**
     * Copied from options.originUrl once, when the scope is built.
     */
    override val baseURL: String = options.originUrl
}
