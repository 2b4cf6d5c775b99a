/*
 * Checks that PrivacyPolicyText shows its lead text, labels and divider as one text node whose two
 * links each call their own callback. The links are clicked in the reverse of their shown order,
 * so a callback wired to the wrong link would show up in the recorded order.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performFirstLinkClick
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // a rule of the kit: no app start needed
class PrivacyPolicyTextTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun eachLinkOpensItsOwnDocument() {
        val opened = mutableListOf<String>()
        compose.setContent {
            AppTheme {
                PrivacyPolicyText(
                    leadText = "By continuing you accept the  ",
                    policyLabel = "Privacy Policy",
                    termsLabel = "Terms of Use",
                    divider = "and",
                    onPrivacyPolicyClicked = { opened += "privacy" },
                    onTermsOfUseClicked = { opened += "terms" },
                )
            }
        }
        // The lead text ends in two spaces, yet the node is found only if the parts are joined
        // with single spaces around the labels and the divider.
        val shown = "By continuing you accept the Privacy Policy and Terms of Use"
        val text = compose.onNodeWithText(shown)

        // The predicate picks a link by the text its range covers in the shown string, so the link
        // ranges must index into exactly that string.
        text.performFirstLinkClick { shown.substring(it.start, it.end) == "Terms of Use" }
        text.performFirstLinkClick { shown.substring(it.start, it.end) == "Privacy Policy" }
        compose.runOnIdle { assertEquals(listOf("terms", "privacy"), opened) }
    }
}
