package com.telmevik.lagomvpn.online_chat_hde.ui

/** The chat's own texts; [months] turns a message day's month key into the name shown above it. */
data class ChatUITexts(
    var messagePlaceholder: String = "Message",
    var connectionError: String = "No connection. Waiting for the network…",
    var errorFileTooLarge: String = "The file is too large",
    var errorUpload: String = "The file could not be sent",
    var errorImageLoading: String = "The image could not be loaded",
    var showPrependMessages: String = "Show earlier messages",
    var ratingComplete: String = "Thank you for your rating!",
    var rateTitle: String = "How was our support?",
    var rateComment: String = "Leave a comment",
    var rateSend: String = "Send",
    var ticketName: String = "Name",
    var ticketEmail: String = "Email",
    var ticketMessage: String = "Your question",
    var ticketSend: String = "Start chat",
    var ticketPolicy: String = "I agree to the processing of my personal data",
    var ticketPolicyLink: String = "Terms",
    var errorEmptyName: String = "Enter your name",
    var errorEmptyEmail: String = "Enter your email",
    var errorIncorrectEmail: String = "The email is not valid",
    var errorEmptyContent: String = "Enter your question",
    var errorUnacceptedConsent: String = "Please accept the terms",
    var waitForReply: String = "Your request has been received. We will reply here as soon as we can.",
    var staffOffline: String = "No one is online right now. Leave your question and we will reply later.",
    var months: Map<String, String> = listOf(
        "january", "february", "march", "april", "may", "june",
        "july", "august", "september", "october", "november", "december",
    ).associateWith { it.replaceFirstChar(Char::uppercaseChar) },
)
