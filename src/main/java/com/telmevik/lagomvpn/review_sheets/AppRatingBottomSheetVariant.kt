/*
 * Three named choices, with no behavior attached to them here.
 */
package com.telmevik.lagomvpn.review_sheets

enum class AppRatingBottomSheetVariant {
    CURRENT,
    BOTTOM_SHEET,
    FULLSCREEN
}
