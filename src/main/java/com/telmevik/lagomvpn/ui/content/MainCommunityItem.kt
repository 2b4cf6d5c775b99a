/*
 * Value holder pairing an icon resource id with title, subtitle and url strings.
 */
package com.telmevik.lagomvpn.ui.content

data class MainCommunityItem(
    val iconRes: Int,
    val title: String,
    val subtitle: String,
    val url: String
)
