/*
 * Keeps the pre-chat form. Each field is Compose state with a private setter, changed only through
 * its change method, which also clears that field's errors. submit sets every error flag at once
 * and builds the start data when all checks pass. Name and email start from the saved user, read
 * once when the model is created.
 */
package com.telmevik.lagomvpn.online_chat_hde.viewmodels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.telmevik.lagomvpn.online_chat_hde.core.ChatHDE
import com.telmevik.lagomvpn.online_chat_hde.core.TicketOptions
import com.telmevik.lagomvpn.online_chat_hde.models.StartVisitorChatData
import com.telmevik.lagomvpn.util.isValidEmail

/** The pre-chat form: its fields, prefilled with the chat's user, and the errors of the last submit. */
class TicketViewModel : ViewModel() {
    private val user = ChatHDE.savedData?.userData
    var name by mutableStateOf(user?.name.orEmpty())
        private set
    var email by mutableStateOf(user?.email.orEmpty())
        private set
    var content by mutableStateOf("")
        private set
    var isConsented by mutableStateOf(false)
        private set
    var showNameError by mutableStateOf(false)
        private set
    var showEmptyEmailError by mutableStateOf(false)
        private set
    var showIncorrectEmailError by mutableStateOf(false)
        private set
    var showEmptyContentError by mutableStateOf(false)
        private set
    var unacceptedConsentError by mutableStateOf(false)
        private set

    fun onNameChange(value: String) {
        name = value
        showNameError = false
    }

    fun onEmailChange(value: String) {
        email = value
        showEmptyEmailError = false
        showIncorrectEmailError = false
    }

    fun onContentChange(value: String) {
        content = value
        showEmptyContentError = false
    }

    fun onConsentChange(value: Boolean) {
        isConsented = value
        unacceptedConsentError = false
    }

    /** Marks every empty required, malformed or unaccepted field; the chat's start data when none is. */
    fun submit(options: TicketOptions): StartVisitorChatData? {
        showNameError = options.nameRequired && name.isBlank()
        showEmptyEmailError = options.emailRequired && email.isBlank()
        // The format is checked whenever an email is typed, even when email is optional. A
        // required but blank email only gets the empty error.
        showIncorrectEmailError = email.isNotBlank() && !isValidEmail(email.trim())
        // The message is always required, whatever the options say.
        showEmptyContentError = content.isBlank()
        unacceptedConsentError = options.consentRequired && !isConsented
        val invalid = showNameError || showEmptyEmailError || showIncorrectEmailError || showEmptyContentError || unacceptedConsentError
        // Values are sent trimmed. Example: with nameRequired false and a name of "  ", submit
        // passes and sends an empty name.
        return if (invalid) null else StartVisitorChatData(name.trim(), email.trim(), content.trim(), isConsented)
    }
}
