/*
 * Groups the colour, media, dimension, text and timing settings of the chat UI.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui

open class ChatUIConfig(
    var colors: ChatUIColors,
    var media: ChatUIMedia,
    var dimensions: ChatUIDimensions,
    var texts: ChatUITexts,
    var times: ChatUITimes
)
