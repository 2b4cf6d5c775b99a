package com.telmevik.lagomvpn.online_chat_hde.core

/**
 * Chat behaviour: the bot's welcome message shown at the start of a conversation, whether files may be
 * attached, the largest attachment in megabytes, the longest rating comment, and how often typing is reported.
 */
class ChatOptions(
    val welcomeMessage: String,
    val botName: String,
    val canAddAttachments: Boolean,
    val maxFileSizeMb: Int = 20,
    val maxRateCommentLength: Int = 3000,
    val typingIntervalMs: Long = 3000L,
)
