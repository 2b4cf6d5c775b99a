/*
 * Traces DialogManagerUseCase's order. BillingSheet replaces the shown MonthTrafficSheet, and
 * TrialPeriodInfo waits behind both. Hiding the current sheet brings MonthTrafficSheet back.
 * requestHideDialog with a default-argument MonthTrafficSheet still removes the "40" one, which
 * reveals TrialPeriodInfo.
 */
package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.main.domain.usecases.DialogManagerUseCase
import org.junit.Assert.assertEquals
import org.junit.Test

/** The main screen shows one sheet at a time: the most important request, then the ones it hid. */
class DialogQueueTest {
    @Test
    fun aHigherRequestTakesOverAndTheHiddenOneComesBackAfterIt() {
        val dialogs = DialogManagerUseCase()
        dialogs.requestShowDialog(DialogState.MonthTrafficSheet("40"))
        dialogs.requestShowDialog(DialogState.BillingSheet("main"))
        dialogs.requestShowDialog(DialogState.TrialPeriodInfo())
        assertEquals(DialogState.BillingSheet("main"), dialogs.currentDialogState.value)

        dialogs.hideCurrentDialog()
        assertEquals(DialogState.MonthTrafficSheet("40"), dialogs.currentDialogState.value)
        dialogs.requestHideDialog(DialogState.MonthTrafficSheet())
        assertEquals(DialogState.TrialPeriodInfo(), dialogs.currentDialogState.value)
    }
}
