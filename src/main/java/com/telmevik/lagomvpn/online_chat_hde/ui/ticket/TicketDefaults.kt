/*
 * Default renderings for the ticket form parts. Each input is a column of a TicketTextField with
 * its error lines beneath. The consent uses a Material checkbox, and the wait-for-reply and
 * staff-offline notes share one centred Notice of icon and text.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope

/** [text] in the error colour under a field, only while [show]. */
@Composable
fun ChatUIScope.ErrorMessage(show: Boolean, text: String) {
    // Nothing is composed when show is false, so a hidden error takes no space in the column.
    if (show) Text(text, color = ui.colors.errorPrimary, fontSize = ui.dimensions.ticketSubFontSize)
}

@Composable
fun NameInputScope.NameInputDefault() = Column {
    // The same showNameError flag goes to the field and to the message below it.
    TicketTextField(name, onNameChange, ui.texts.ticketName, ui.media.ticketNameLogo, showNameError)
    ErrorMessage(showNameError, ui.texts.errorEmptyName)
}

@Composable
fun EmailInputScope.EmailInputDefault() = Column {
    // The field gets the two email flags joined, while each message keeps its own flag. After a
    // submit at most one of the two messages shows.
    TicketTextField(email, onEmailChange, ui.texts.ticketEmail, ui.media.ticketEmailLogo, showEmptyEmailError || showIncorrectEmailError)
    ErrorMessage(showEmptyEmailError, ui.texts.errorEmptyEmail)
    ErrorMessage(showIncorrectEmailError, ui.texts.errorIncorrectEmail)
}

@Composable
fun ContentInputScope.ContentInputDefault() = Column {
    // The message field is the only one given maxLines = 6 and top alignment.
    TicketTextField(
        content, onContentChange, ui.texts.ticketMessage, ui.media.ticketLogo, showEmptyContentError,
        maxLines = 6, alignment = Alignment.Top,
    )
    ErrorMessage(showEmptyContentError, ui.texts.errorEmptyContent)
}

@Composable
fun TicketCheckboxScope.TicketCheckboxDefault() {
    // The checked colour is the button background and the unchecked colour is the disabled-field
    // colour.
    Checkbox(
        checked = isConsented,
        onCheckedChange = onConsentAgreementChange,
        colors = CheckboxDefaults.colors(checkedColor = ui.colors.buttonBackground, uncheckedColor = ui.colors.ticketFieldDisabled),
    )
}

@Composable
fun ChatUIScope.WaitForReplyDefault() = Notice(ui.texts.waitForReply)

@Composable
fun ChatUIScope.StaffOfflineDefault() = Notice(ui.texts.staffOffline)

@Composable
private fun ChatUIScope.Notice(text: String) {
    // The notice is at least 120 dp tall and centred both ways, so even a short text fills a
    // block. The 48 dp icon is tinted with the sub-text colour to match the text.
    Column(
        Modifier.fillMaxWidth().heightIn(min = 120.dp).padding(ui.dimensions.contentHorizontalPadding),
        verticalArrangement = Arrangement.spacedBy(ui.dimensions.innerIndent, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            ImageVector.vectorResource(ui.media.noStaffLogo), null, Modifier.size(48.dp),
            colorFilter = ColorFilter.tint(ui.colors.ticketSubText),
        )
        Text(text, color = ui.colors.ticketSubText, fontSize = ui.dimensions.messageFontSize, textAlign = TextAlign.Center)
    }
}
