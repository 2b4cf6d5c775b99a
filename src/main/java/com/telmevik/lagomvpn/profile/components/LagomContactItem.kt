/*
 * Bundles an icon Int, a text label and a click callback.
 */
package com.telmevik.lagomvpn.profile.components

data class LagomContactItem(
    val iconRes: Int,
    val text: String,
    val onClick: () -> Unit
)
