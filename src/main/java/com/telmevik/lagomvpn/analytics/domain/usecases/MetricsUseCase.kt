/*
 * Declares two parameterless calls with no result, explainerSheetAppear and
 * explainerSheetButtonTap.
 */
package com.telmevik.lagomvpn.analytics.domain.usecases

interface MetricsUseCase {
    fun explainerSheetAppear()
    fun explainerSheetButtonTap()
}
