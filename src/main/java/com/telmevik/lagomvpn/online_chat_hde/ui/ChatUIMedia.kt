/*
 * Holds fourteen Int values, one per chat element: no-staff state, file linking, sending, closing,
 * ticket form fields and each rating option.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui

data class ChatUIMedia(
    var noStaffLogo: Int,
    var linkFileLogo: Int,
    var sendMessageLogo: Int,
    var closeChatLogo: Int,
    var ticketLogo: Int,
    var ticketNameLogo: Int,
    var ticketEmailLogo: Int,
    var rateLike: Int,
    var rateDislike: Int,
    var rateSmileBad: Int,
    var rateSmileNeutral: Int,
    var rateSmileGood: Int,
    var rateHeart: Int,
    var rateStar: Int
)
