/*
 * Next step after a rating: in-app feedback or the Google Play review.
 */
package com.telmevik.lagomvpn.main.domain.usecases

sealed class RatingAction {
    object ShowFeedback : RatingAction()
    object ShowGooglePlayReview : RatingAction()
}
