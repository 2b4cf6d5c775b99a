/*
 * Composes the app's AppNavGraph from the main screen at a fixed screen size, and reaches profile,
 * settings, support and the raffle by tapping text or content descriptions. BillingTestApp
 * supplies the Koin modules, the backend, sign-in and purchase confirmation, and a ChatServer
 * serves the support chat. A RuleChain puts the cleanup outside the compose rule, so the activity
 * ends before the chat client disconnects and the servers stop. shows and click poll through
 * app.idleUntil, and click scrolls lists until its node is composed.
 */
package com.telmevik.lagomvpn.profile

import android.app.Application
import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import chatserver.ChatServer
import com.telmevik.lagomvpn.AppNavGraph
import com.telmevik.lagomvpn.billing.BillingTestApp
import com.telmevik.lagomvpn.cancelsubscription.di.cancelSubscriptionModule
import com.telmevik.lagomvpn.main.MainViewModel
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.navigation.raffleRoute
import com.telmevik.lagomvpn.online_chat_hde.core.ChatHDE
import com.telmevik.lagomvpn.online_chat_hde.core.SupportChatLauncher
import com.telmevik.lagomvpn.profile.di.profileMobileModule
import com.telmevik.lagomvpn.profile.di.profileModule
import com.telmevik.lagomvpn.promo.di.promoModule
import com.telmevik.lagomvpn.reports.di.reportsModule
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import feature.payment.domain.TariffCatalog
import feature.payment.ui.PaymentViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import kotlinx.coroutines.runBlocking
import org.junit.runner.RunWith
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Profile, settings and support as the app's navigation graph reaches them from main, for a user
 * signed in by e-mail on the backend stand-in (the support chat on the chat stand-in).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class ProfileNavigationTest {
    /**
     * The activity class is registered with the shadow package manager so the compose rule can
     * start AppCompatActivity under the plain Application.
     */
    private val app = BillingTestApp(promoModule, reportsModule, profileModule, profileMobileModule, cancelSubscriptionModule, realLogout = true).also {
        shadowOf(it.context.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = AppCompatActivity::class.java.name
            packageName = it.context.packageName
        })
    }
    /**
     * Port 0 picks a free port, which openMain reads back.
     */
    private val chat = ChatServer(0).start()
    private lateinit var nav: NavHostController
    /**
     * This is not a rule on its own: the chain below wraps it, so its activity is torn down before
     * the cleanup runs.
     */
    val compose = createAndroidComposeRule<AppCompatActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun after() {
            // The client is disconnected only when a test started the chat; its saved data goes
            // too, so the next guest starts with no visitor.
            if (ChatHDE.isInitialized()) ChatHDE.requireClient().disconnect().also { ChatHDE.clearSavedData() }
            SupportChatLauncher.chatOpener = null
            chat.stop()
            app.stop()
            // Clears the property the raffle test sets, since system properties outlive a test.
            System.clearProperty("remoteconfig.raffle_base_url")
        }
    }).around(compose)

    /** Main, as the app shows it to a user signed in by e-mail (or to a guest). */
    private fun openMain(signIn: Boolean = true) {
        // the support chat's domain setting (the manifest's) points at the chat stand-in
        shadowOf(app.context.packageManager).getInternalMutablePackageInfo(app.context.packageName).applicationInfo!!.metaData
            .putString("com.telmevik.lagomvpn.helpdesk_eddy_domain", "http://127.0.0.1:${chat.port}")
        // Tests that sign in some other way do so before calling with signIn = false; guests skip
        // sign-in entirely.
        if (signIn) app.signIn()
        val vm = app.get<MainViewModel>()
        compose.setContent {
            KoinContext(GlobalContext.get()) { AppTheme {
                // The graph starts at main_screen, and the controller is kept in nav so the raffle
                // test can navigate by route.
                AppNavGraph(rememberNavController().also { nav = it }, "main_screen", false, false, false, false, app.get(), vm)
            } }
        }
        // Main has rendered once its Disconnected status shows.
        assertTrue(shows("Disconnected"))
        app.idleUntil(1) { false }  // the device has run a while: the debounced clicks drop a tap in the clock's first 300 ms
    }

    /**
     * Polls until a node with the text or description is present, or absent when shown is false;
     * callers assert the result.
     */
    private fun shows(text: String, shown: Boolean = true) = app.idleUntil(10) {
        compose.onAllNodes(hasText(text) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty() == shown
    }

    /** Clicks the node with [text] (or that description), scrolled into the screen's list if it is not composed. */
    private fun click(text: String) {
        val node = hasText(text) or hasContentDescription(text)
        // Only when nothing matches yet, every scrollable node is asked to scroll to it;
        // runCatching skips lists that do not contain it.
        if (compose.onAllNodes(node, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
            compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach {
                runCatching { compose.onAllNodes(hasScrollToNodeAction())[it].performScrollToNode(node) }
            }
        }
        // The unmerged tree is searched so text inside a merged row is still found; the first
        // match gets the tap.
        compose.onAllNodes(node, useUnmergedTree = true).onFirst().performClick()
    }

    @Test
    fun theProfileOpensFromMainsIconAndAFaqItemShowsItsAnswer() {
        openMain()
        click("profile icon")
        assertTrue(shows("Invite friends and get PRO"))
        val answer = "A VPN sends your traffic through a secure server, so your connection stays private."
        // The answer must be hidden before its question is tapped, so the later check proves the
        // tap expanded it.
        assertTrue(shows(answer, shown = false))
        click("What is a VPN?")
        assertTrue(shows(answer))
    }

    @Test
    fun settingsFromTheProfileOfferTheTelegramBindToAnEmailAccountAndItsTapOpensTheBindLink() {
        openMain()
        click("profile icon")
        // Disconnected being gone confirms that main was left and not just overlaid.
        assertTrue(shows("Invite friends and get PRO") && shows("Disconnected", shown = false))
        click("Settings")
        assertTrue(shows("About the app") && shows("Invite friends and get PRO", shown = false))
        // A fresh account has no Telegram bound, so the row should offer linking.
        assertTrue(shows("Telegram linked", shown = false))
        click("Link Telegram")
        // app.opened reads what the tap launched; its data string must be the backend's bind deep
        // link.
        val link = app.opened(compose)?.dataString
        assertTrue(link, link!!.startsWith("https://t.me/stand_in_bot?start=bind_"))
    }

    @Test
    fun withoutAnEmailTheTelegramBindInSettingsAsksForItFirstAndOpensNoLink() {
        // The account is signed in with no e-mail. The bind needs one, so the tap should prompt
        // for it and launch nothing.
        app.signIn(email = null)
        openMain(signIn = false)  // signed in above
        click("profile icon")
        click("Settings")
        click("Link Telegram")
        assertTrue(shows("Link your e-mail first"))
        assertEquals(null, app.opened(compose))
    }

    @Test
    fun aPaidUsersCancelFromSettingsAsksFirstInPlainWordsAndItsSupportButtonOpensSupport() {
        app.signIn()
        val payment = app.get<PaymentViewModel>()
        // Starting a payment and then confirming its invoice makes the user paid before main
        // opens.
        runBlocking { payment.initPayment(TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT, "MONETA") }
        app.confirm(payment.currentViewState.paymentData!!.invoiceId!!)
        openMain(signIn = false)  // signed in above
        click("profile icon")
        click("Settings")
        click("Cancel subscription")
        assertTrue(shows("Do you want to cancel your subscription?"))
        assertTrue(shows("If something is not working, our support can help before you go."))
        click("Contact support")
        // The support button leaves the cancel dialog and lands on the screen offering the chat.
        assertTrue(shows("Chat with support") && shows("Do you want to cancel your subscription?", shown = false))
    }

    @Test
    fun supportsChatRowOpensTheChatWhoseConversationAGuestFindsThereWhenItIsOpenedAgain() {
        openMain(signIn = false)  // a guest: the chat's own visitor is all that keeps the conversation
        click("Support")
        assertTrue(shows("Chat with support") && shows("Disconnected", shown = false))
        click("Chat with support")
        assertTrue(shows("Start chat"))
        // Form fields by position: index 1 takes the e-mail and index 2 the message, while the
        // name stays empty.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("ann@mail.example")
        compose.onAllNodes(hasSetTextAction())[2].performTextInput("My VPN is slow")
        click("Start chat")
        assertTrue(shows("Received: My VPN is slow"))

        // Back leaves the chat for the support screen; reopening the chat must show the same
        // conversation.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(shows("Chat with support"))
        click("Chat with support")
        assertTrue(shows("Received: My VPN is slow"))
        // A single visitor on the server shows that reopening reused the guest's saved visitor
        // instead of registering a new one.
        assertEquals(1, chat.visitors.size)
    }

    @Test
    fun theRaffleOpensFromTheGraphAndJoiningShowsItsTasksAndFaq() {
        // The raffle base URL is set as a system property and applied through updateRemoteValues
        // before main opens.
        System.setProperty("remoteconfig.raffle_base_url", app.backend.raffleBaseUrl)
        runBlocking { app.get<Environment>().updateRemoteValues() }
        openMain()
        compose.mainClock.autoAdvance = false  // the prize fund's marquee never lets Compose idle
        // With the clock paused, each poll advances it by 100 ms before looking for the text.
        fun sees(text: String) = app.idleUntil(10) {
            compose.mainClock.advanceTimeBy(100)
            compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
        // Opens the raffle by its route on the UI thread, using the controller kept in openMain.
        compose.runOnUiThread { nav.navigate(raffleRoute("spring")) }
        assertTrue(sees("Участвовать"))
        // The tasks section must be absent before joining.
        assertTrue(compose.onAllNodes(hasText("Задания розыгрыша")).fetchSemanticsNodes().isEmpty())
        compose.onAllNodes(hasText("Участвовать"), useUnmergedTree = true).onFirst().performClick()
        assertTrue(sees("Задания розыгрыша") && sees("Вопросы и ответы") && sees("How do I take part?"))
    }
}
