package com.telmevik.lagomvpn.online_chat_hde.ui

import com.telmevik.lagomvpn.online_chat_hde.R

/** The chat's look when the app gives none of its own. */
object ChatUIConfigDefault : ChatUIConfig(
    colors = ChatUIColors(),
    media = ChatUIMedia(
        noStaffLogo = R.drawable.headspeakers,
        linkFileLogo = R.drawable.piperclip,
        sendMessageLogo = R.drawable.message,
        closeChatLogo = R.drawable.close,
        ticketLogo = R.drawable.message,
        ticketNameLogo = R.drawable.name,
        ticketEmailLogo = R.drawable.email,
        rateLike = R.drawable.like,
        rateDislike = R.drawable.dislike,
        rateSmileBad = R.drawable.smile_bad,
        rateSmileNeutral = R.drawable.smile_neutral,
        rateSmileGood = R.drawable.smile_good,
        rateHeart = R.drawable.heart,
        rateStar = R.drawable.star,
    ),
    dimensions = ChatUIDimensions(),
    texts = ChatUITexts(),
    times = ChatUITimes(errorBannerTime = 4000L, disconnectDelay = 3000L),
)
