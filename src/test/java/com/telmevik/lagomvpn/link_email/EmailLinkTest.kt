/*
 * Drives EmailLinkScreen under AuthKoin with linkEmailModule; setUp provisions the device's
 * account on the backend and shows the screen, recording its onGoToProfile result in linked. A
 * malformed address is refused on the screen, with no mail sent. A well-formed one gets a code,
 * recorded in koin.mailed, and entering it links the address to the device's only account. If
 * another account takes the address between the code and its entry, the conflict error shows and
 * the email step returns.
 */
package com.telmevik.lagomvpn.link_email

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import backend.newUser
import com.telmevik.lagomvpn.auth.AuthKoin
import com.telmevik.lagomvpn.auth.setAppContent
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.resources.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Linking an email to the device's account: the screen with its view model from linkEmailModule, the backend stand-in behind it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EmailLinkTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var koin: AuthKoin
    private var linked: Boolean? = null

    @Before
    fun setUp() {
        koin = AuthKoin(linkEmailModule)
        // The device needs its account on the backend before the screen can link an email to it.
        runBlocking { get<VpnConfigRepository>(VpnConfigRepository::class.java).provisionData() }
        compose.setAppContent { EmailLinkScreen(isChange = false, onBackClick = {}, onGoToProfile = { linked = it }) }
    }

    @After
    fun tearDown() = koin.stop()

    /** The calls run off the main thread, on real time. */
    private fun waitFor(condition: () -> Boolean) {
        // At most 100 rounds of 50 ms, about 5 s of real time; waitForIdle after each sleep lets
        // the screen take in results from other threads.
        repeat(100) { if (!condition()) Thread.sleep(50).also { compose.waitForIdle() } }
        assertTrue(condition())
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun requestCodeFor(email: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(email)
        compose.onNodeWithText("Continue").performClick()
        // The code step is reached once a mail was recorded and the Continue button has gone.
        waitFor { koin.mailed.isNotEmpty() && !shown("Continue") }
    }

    @Test
    fun aMalformedEmailIsRefusedAndTheMailedCodeLinksAWellFormedOne() {
        compose.onNode(hasSetTextAction()).performTextInput("new@mail")
        compose.onNodeWithText("Continue").performClick()
        assertTrue(shown(koin.app.getString(R.string.auth_error_invalid_email)))
        assertTrue(koin.mailed.isEmpty())

        requestCodeFor("new@mail.com")
        // Entering the code submits it; no button is tapped.
        compose.onNode(hasSetTextAction()).performTextInput(koin.mailed.last())

        waitFor { linked != null }
        assertEquals("new@mail.com", koin.backend.users.values.single().email)
    }

    @Test
    fun anEmailBoundMeanwhileToAnotherAccountSendsTheUserBackToTheEmailStep() {
        requestCodeFor("new@mail.com")
        // The address is taken by another account after the code was mailed and before it is
        // entered.
        koin.backend.newUser("new@mail.com")
        compose.onNode(hasSetTextAction()).performTextInput(koin.mailed.last())

        waitFor { shown(koin.app.getString(R.string.error_email_bind_conflict)) }
        assertTrue(shown("Continue"))
        assertEquals(null, linked)
    }
}
