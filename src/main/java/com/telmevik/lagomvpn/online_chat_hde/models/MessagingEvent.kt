/*
 * Sealed set of chat events, each either a payload-free singleton or a wrapper around one parsed
 * response model or one piece of visitor input; because the class is sealed, a when over
 * MessagingEvent can cover every case without an else branch.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

sealed class MessagingEvent {
    /**
     * Data objects carry no fields, so all TicketCreated references compare equal.
     */
    data object TicketCreated : MessagingEvent()
    data object CloseChat : MessagingEvent()
    data class StartVisitorChat(val data: StartVisitorChatData) : MessagingEvent()
    data class NewMessage(val response: NewMessageResponse) : MessagingEvent()
    data class StartChat(val response: StartChatResponse) : MessagingEvent()
    data class PrependMessages(val response: PrependMessagesResponse) : MessagingEvent()
    data class InitWidget(val response: InitResponse) : MessagingEvent()
    data class SetStaff(val response: SetStaffResponse) : MessagingEvent()
    data class LoadingMessage(val data: VisitorMessage) : MessagingEvent()
    data class VisitorIsTyping(val text: String) : MessagingEvent()
    data class LoadTicket(val ticket: Int) : MessagingEvent()
    data class RateChat(val data: UserRate) : MessagingEvent()
    data class RateSuccess(val data: Boolean) : MessagingEvent()
}
