/*
 * Drives TicketViewModel directly with no UI: setters fill the fields, then submit runs with given
 * TicketOptions. The tests expect submit to return null and raise the matching error flags while
 * any check fails. Once every check passes, it returns StartVisitorChatData with trimmed values.
 */
package com.telmevik.lagomvpn.online_chat_hde

import com.telmevik.lagomvpn.online_chat_hde.core.TicketOptions
import com.telmevik.lagomvpn.online_chat_hde.models.StartVisitorChatData
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.TicketViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The pre-chat form's checks: required fields, a malformed email, the message, the consent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // a rule test: no app start needed
class TicketFormTest {
    @Test
    fun emptyRequiredMalformedAndUnacceptedFieldsBlockTheStart() {
        val form = TicketViewModel()
        val strict = TicketOptions(nameRequired = true, emailRequired = true, consentRequired = true)
        // With nothing entered every required check fails, but the malformed-email flag stays off
        // because an empty e-mail counts only as empty.
        assertNull(form.submit(strict))
        assertTrue(form.showNameError && form.showEmptyEmailError && form.showEmptyContentError && form.unacceptedConsentError)
        assertFalse(form.showIncorrectEmailError)

        form.onNameChange(" Ann ")
        form.onEmailChange("ann@")
        form.onContentChange("   ")
        form.onConsentChange(true)
        // The padded name passes; the incomplete e-mail and the blank message fail.
        assertNull(form.submit(strict))
        assertTrue(form.showIncorrectEmailError && form.showEmptyContentError)
        assertFalse(form.showNameError || form.showEmptyEmailError || form.unacceptedConsentError)

        form.onEmailChange("ann@mail.example ")
        form.onContentChange(" Help ")
        // Name, e-mail and message come back with surrounding spaces trimmed; the last field is
        // the consent.
        assertEquals(StartVisitorChatData("Ann", "ann@mail.example", "Help", true), form.submit(strict))
    }

    @Test
    fun optionalFieldsMayStayEmptyButAGivenEmailMustBeWellFormed() {
        val form = TicketViewModel().apply { onContentChange("Help") }
        // With default options the name and e-mail may stay empty and consent false; only the
        // message is given.
        assertEquals(StartVisitorChatData("", "", "Help", false), form.submit(TicketOptions()))
        form.onEmailChange("not an email")
        // A non-empty e-mail is still checked for form even when the field is optional.
        assertNull(form.submit(TicketOptions()))
        assertTrue(form.showIncorrectEmailError)
    }
}
