package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import com.telmevik.lagomvpn.online_chat_hde.models.ChatButton

internal class ChatButtonClickHandler(
    private val scope: ServerMessageScope,
    private val button: ChatButton,
) : Function1<ChatButton, Unit> {
    /**
     * Always reports the button captured at construction; the clickedButton argument is ignored.
     */
    override fun invoke(clickedButton: ChatButton) {
        scope.onChatButtonClick(button)
    }
}
