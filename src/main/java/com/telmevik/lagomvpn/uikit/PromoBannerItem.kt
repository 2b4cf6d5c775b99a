/*
 * Immutable banner data with optional title and link, not dismissible unless set.
 */
package com.telmevik.lagomvpn.uikit

data class PromoBannerItem(
    val id: String,
    val imageUrl: String,
    val title: String? = null,
    val actionUrl: String? = null,
    val isDismissible: Boolean = false
)
