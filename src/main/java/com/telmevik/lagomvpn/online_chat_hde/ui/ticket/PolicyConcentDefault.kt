/*
 * Supplies default composables for a ticket form: a consent frame that lays out slot lambdas, the
 * policy text, a policy link that opens a browser, and a send button. Every default styling value
 * comes from the receiver scope's ui dimensions, colors and texts, and the link target comes from
 * the scope's options.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Composable
fun PolicyConsentScope.PolicyConsentFrameDefault(
	slots: PolicyConsentFrame
) {
	// The slots sit on a single Row, and the error message slot is placed underneath that row
	// inside the padded Column.
	Column(
		modifier = Modifier.padding(horizontal = ui.dimensions.innerIndent),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
	) {
		Row(
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.CenterVertically,
		) {
			// The slots are called in the order checkbox, policy text, link, with an innerIndent
			// spacer between each pair.
			slots.checkbox.invoke()
			Spacer(modifier = Modifier.width(ui.dimensions.innerIndent))
			slots.ticketPolicy.invoke()
			Spacer(modifier = Modifier.width(ui.dimensions.innerIndent))
			slots.ticketPolicyLink.invoke()
		}
		slots.errorMessage.invoke()
	}
}

@Composable
fun PolicyConsentScope.TicketPolicyDefault(
	text: String = ui.texts.ticketPolicy,
	fontSize: TextUnit = ui.dimensions.ticketSubFontSize,
	color: Color = ui.colors.ticketSubText,
) {
	Text(
		text = text,
		color = color,
		fontSize = fontSize,
	)
}

@Composable
fun PolicyConsentScope.TicketPolicyLinkDefault(
	text: String = ui.texts.ticketPolicyLink,
	fontSize: TextUnit = ui.dimensions.ticketSubFontSize,
	color: Color = ui.colors.ticketSubText,
	fontWeight: FontWeight = FontWeight.Bold,
) {
	val context = LocalContext.current
	val source = remember { MutableInteractionSource() }
	// The lambda is remembered per scope and context, so it is rebuilt only when one of them
	// changes. It reads options.consentLink when clicked, not when it is created.
	val function: () -> Unit = remember(this, context) {
		{
			val intent = Intent(
				Intent.ACTION_VIEW,
				Uri.parse(options.consentLink),
			).apply {
				// The BROWSABLE category limits the matching activities to those that can be
				// opened from a link.
				addCategory(Intent.CATEGORY_BROWSABLE)
			}
			// A missing browser is ignored.
			try {
				context.startActivity(intent)
			} catch (_: Exception) {
			}
		}
	}
	// With a null indication, a click gives no visual feedback.
	val modifier = Modifier.clickable(
		interactionSource = source,
		indication = null,
		onClick = function,
	)
	Text(
		text = text,
		modifier = modifier,
		color = color,
		fontSize = fontSize,
		fontWeight = fontWeight,
	)
}

@Composable
fun TicketSendButtonScope.TicketSendButtonDefault(
	corners: RoundedCornerShape = ui.dimensions.buttonCorners,
	background: Color = ui.colors.buttonBackground,
	ripple: Color = ui.colors.userRipple,
	text: String = ui.texts.ticketSend,
	fontSize: TextUnit = ui.dimensions.messageFontSize,
	textColor: Color = ui.colors.userMessageText,
	innerPadding: Dp = ui.dimensions.innerIndent,
) {
	val contentAlignment = Alignment.Center
	// Clipping comes before the background, so the fill follows the rounded corners. The clickable
	// added later is also clipped, so the ripple stays inside the corners.
	val modifier = Modifier
		.clip(corners)
		.fillMaxWidth()
		.background(color = background)
	val indication: Indication = androidx.compose.material3.ripple(color = ripple)
	val source = remember { MutableInteractionSource() }
	val clickableModifier: Modifier = modifier.clickable(
		interactionSource = source,
		indication = indication,
		onClick = onSubmitClicked,
	)
	Box(
		modifier = clickableModifier,
		contentAlignment = contentAlignment,
	) {
		// Padding on the Text makes the button height equal to the text height plus twice
		// innerPadding.
		Text(
			modifier = Modifier.padding(
				all = innerPadding,
			),
			text = text,
			color = textColor,
			fontSize = fontSize,
		)
	}
}
