/*
 * Defines the five steps of the Pro cancellation flow as singleton objects under one sealed type.
 */
package com.telmevik.lagomvpn.cancelsubscription.steps

sealed class CancelProStep {

    data object StepOne : CancelProStep()

    data object StepTwo : CancelProStep()

    data object StepThree : CancelProStep()

    data object StepFour : CancelProStep()

    data object StepFive : CancelProStep()
}
