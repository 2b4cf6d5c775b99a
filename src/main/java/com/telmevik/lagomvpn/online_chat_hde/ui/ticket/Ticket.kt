/*
 * Builds the pre-chat ticket screen in two steps. TicketHost assembles a TicketScope from the
 * config, ChatHDE.ticketOptions, the chat state and the TicketViewModel, giving each form part its
 * own small scope of value, change callback and error flags. Ticket then wraps each caller slot
 * with its matching scope into a TicketFrame, and the frame decides the layout. Edits flow back
 * through the view model's change methods, and the send button runs submit and passes the result
 * to onStart only when it is valid.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope
import com.telmevik.lagomvpn.online_chat_hde.core.ChatHDE
import com.telmevik.lagomvpn.online_chat_hde.core.TicketOptions
import com.telmevik.lagomvpn.online_chat_hde.core.TicketStatus
import com.telmevik.lagomvpn.online_chat_hde.models.StartVisitorChatData
import com.telmevik.lagomvpn.online_chat_hde.models.Staff
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.HeaderScope
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.ChatState
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.TicketViewModel

/**
 * The screen before a chat starts: binds the form's scopes to [ticketViewModel] and the chat state, and
 * hands valid form data to [onStart].
 */
@Composable
fun TicketHost(
    ui: ChatUIConfig,
    ticketViewModel: TicketViewModel,
    viewState: ChatState,
    onStart: (StartVisitorChatData) -> Unit,
    onClose: () -> Unit,
    content: @Composable TicketScope.() -> Unit,
) {
    // Options are read once per composition and shared by the ticket scope and the consent scope,
    // so the form and submit check against the same options.
    val ticketOptions = ChatHDE.ticketOptions
    val vm = ticketViewModel
    // The scope is rebuilt on every recomposition. The view model's state-backed fields are read
    // here during composition, so editing a field recomposes the host and the new scope carries
    // the fresh values.
    val scope = object : TicketScope {
        override val ui = ui
        override val options = ticketOptions
        override val ticketStatus = viewState.ticketStatus
        override val isGlobalLoading = viewState.isGlobalLoading
        // The header gets the close callback and the staff from the chat state, which is null
        // until the state holds one.
        override val headerScope = object : HeaderScope {
            override val ui = ui
            override val closeChat = onClose
            override val staff: Staff? = viewState.staff
        }
        // Each input scope pairs a current value with the view model's change method, which also
        // clears that field's errors, and with the error flags set by the last submit.
        override val nameInputScope = object : NameInputScope {
            override val ui = ui
            override val name = vm.name
            override val onNameChange = vm::onNameChange
            override val showNameError = vm.showNameError
        }
        override val emailInputScope = object : EmailInputScope {
            override val ui = ui
            override val email = vm.email
            override val onEmailChange = vm::onEmailChange
            // Both email flags are passed in, but submit never sets both together: the empty error
            // needs a blank email and the format error needs a non-blank one.
            override val showEmptyEmailError = vm.showEmptyEmailError
            override val showIncorrectEmailError = vm.showIncorrectEmailError
        }
        override val contentInputScope = object : ContentInputScope {
            override val ui = ui
            override val content = vm.content
            override val onContentChange = vm::onContentChange
            override val showEmptyContentError = vm.showEmptyContentError
        }
        override val policyConsentScope = object : PolicyConsentScope {
            override val ui = ui
            override val options: TicketOptions = ticketOptions
            override val isConsented = vm.isConsented
            override val onConsentAgreementChange = vm::onConsentChange
            override val unacceptedConsentError = vm.unacceptedConsentError
        }
        override val ticketSendButtonScope = object : TicketSendButtonScope {
            override val ui = ui
            // When any check fails, submit returns null, so onStart is skipped and only the error
            // flags change. The trailing Unit keeps the lambda's result Unit in both cases.
            override val onSubmitClicked = { vm.submit(ticketOptions)?.let(onStart) ?: Unit }
        }
    }
    // content runs with the assembled scope as its receiver, so it can call Ticket or lay the
    // parts out itself.
    scope.content()
}

/** Binds each slot to its scope and lets [frame] lay them out. */
@Composable
fun TicketScope.Ticket(
    header: @Composable HeaderScope.() -> Unit = ComposableSingletonsTicketKt.header,
    globalLoading: @Composable ChatUIScope.() -> Unit = ComposableSingletonsTicketKt.globalLoading,
    waitForReply: @Composable ChatUIScope.() -> Unit = ComposableSingletonsTicketKt.waitForReply,
    staffOffline: @Composable ChatUIScope.() -> Unit = ComposableSingletonsTicketKt.staffOffline,
    nameInput: @Composable NameInputScope.() -> Unit = ComposableSingletonsTicketKt.nameInput,
    emailInput: @Composable EmailInputScope.() -> Unit = ComposableSingletonsTicketKt.emailInput,
    contentInput: @Composable ContentInputScope.() -> Unit = ComposableSingletonsTicketKt.contentInput,
    policyConsent: @Composable PolicyConsentScope.() -> Unit = ComposableSingletonsTicketKt.policyConsent,
    sendButton: @Composable TicketSendButtonScope.() -> Unit = ComposableSingletonsTicketKt.sendButton,
    frame: @Composable TicketScope.(TicketFrame) -> Unit = ComposableSingletonsTicketKt.ticketFrame,
) {
    // Each frame member is a no-argument composable that closes over one slot and its scope, so a
    // frame can place the parts without knowing any scope. The three notice slots get this
    // TicketScope itself as their ChatUIScope.
    frame(object : TicketFrame {
        override val header: @Composable () -> Unit = { header(headerScope) }
        override val nameInput: @Composable () -> Unit = { nameInput(nameInputScope) }
        override val emailInput: @Composable () -> Unit = { emailInput(emailInputScope) }
        override val contentInput: @Composable () -> Unit = { contentInput(contentInputScope) }
        override val policyConsent: @Composable () -> Unit = { policyConsent(policyConsentScope) }
        override val globalLoading: @Composable () -> Unit = { globalLoading(this@Ticket) }
        override val sendButton: @Composable () -> Unit = { sendButton(ticketSendButtonScope) }
        override val staffOffline: @Composable () -> Unit = { staffOffline(this@Ticket) }
        override val waitForReply: @Composable () -> Unit = { waitForReply(this@Ticket) }
    })
}

/** Header, then the loader, the wait-for-reply note or the form (under a staff-offline note when no one is online). */
@Composable
fun TicketScope.TicketFrameDefault(frame: TicketFrame) {
    Column(Modifier.fillMaxSize().background(ui.colors.background)) {
        frame.header()
        // Below the header, the loader wins over everything. When not loading, WAIT_FOR_REPLY
        // shows only its note, and every other status shows the scrolling form.
        when {
            isGlobalLoading -> frame.globalLoading()
            ticketStatus == TicketStatus.WAIT_FOR_REPLY -> frame.waitForReply()
            else -> Column(
                Modifier.verticalScroll(rememberScrollState()).padding(ui.dimensions.contentHorizontalPadding),
                verticalArrangement = Arrangement.spacedBy(ui.dimensions.innerIndent),
            ) {
                // STAFF_OFFLINE still shows the full form, with the offline note stacked above it.
                if (ticketStatus == TicketStatus.STAFF_OFFLINE) frame.staffOffline()
                frame.nameInput()
                frame.emailInput()
                frame.contentInput()
                frame.policyConsent()
                frame.sendButton()
            }
        }
    }
}
