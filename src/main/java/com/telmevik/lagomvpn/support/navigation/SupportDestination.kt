/*
 * Registers a navigation destination at the route "support_and_questions_screen" that shows
 * SupportScreen and wires its callbacks. Dependencies are resolved from the current Koin scope,
 * and the support address is collected from a store's flow as state. A chat tap points
 * SupportChatLauncher's opener at the in-app chat route before calling open with the current
 * user's fields. An email tap builds a draft in a coroutine and sends a mailto intent. A Telegram
 * tap opens the support bot URL with a view intent.
 */
package com.telmevik.lagomvpn.support.navigation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.telmevik.lagomvpn.data.prefs.SupportContactStore
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.navigation.navigateToPrivacyPolicy
import com.telmevik.lagomvpn.navigation.navigateToSupportChat
import com.telmevik.lagomvpn.online_chat_hde.core.SupportChatLauncher
import com.telmevik.lagomvpn.online_chat_hde.core.SupportChatUser
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.support.SupportScreen
import com.telmevik.lagomvpn.support.usecase.BuildSupportEmailDraftUseCase
import com.telmevik.resources.R
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope

fun NavGraphBuilder.supportAndQuestionsDestination(
    navController: NavHostController,
    environment: Environment,
) =
    composable(route = "support_and_questions_screen") {
        val context = LocalContext.current
        val koinScope = currentKoinScope()
        // Keying remember on koinScope resolves each dependency once per scope instead of on every
        // recomposition, and a new scope triggers a fresh lookup.
        val buildDraftUseCase = remember(koinScope) { koinScope.get<BuildSupportEmailDraftUseCase>() }
        val supportContactStore = remember(koinScope) { koinScope.get<SupportContactStore>() }
        val vpnConfigRepository = remember(koinScope) { koinScope.get<VpnConfigRepository>() }
        // With no initial value given, supportEmailFlow's current value is used, and SupportScreen
        // recomposes whenever the address changes while the lifecycle is at least STARTED.
        val supportContact by supportContactStore.supportEmailFlow.collectAsStateWithLifecycle()
        // The scope is tied to this destination's composition, so a draft still being built is
        // cancelled when the screen leaves composition.
        val coroutineScope = rememberCoroutineScope()

        SupportScreen(
            navController,
            environment.baseTgUrl,
            environment.baseTgChannelUrl,
            supportEmail = supportContact,
            onBackClick = { navController.popBackStack() },
            onChatClick = {
                // Chat requests are routed to the in-app support chat screen
                SupportChatLauncher.chatOpener = { navController.navigateToSupportChat() }
                val user = vpnConfigRepository.userFlow.value
                SupportChatLauncher.open(
                    context,
                    environment.getSupportTgBotUrl(null),
                    user = SupportChatUser(
                        id = user?.id,
                        name = user?.username,
                        email = user?.email
                    )
                )
            },
            onEmailClick = {
                coroutineScope.launch {
                    val draft = buildDraftUseCase()
                    // Subject and body pass through Uri.encode so that characters such as '&' or
                    // '?' cannot split the query (for example "a&b" becomes "a%26b"). The address
                    // is inserted as is.
                    val emailUri = "mailto:${draft.address}" +
                        "?subject=${Uri.encode(context.getString(R.string.support_sender_name))}" +
                        "&body=${Uri.encode(draft.body)}"
                    // SENDTO with a mailto URI limits the handlers to apps that accept mailto
                    // links.
                    val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(emailUri))
                    try {
                        context.startActivity(emailIntent)
                    } catch (e: ActivityNotFoundException) {
                        // No installed app handles mailto: links; the tap has no effect.
                    }
                }
            },
            onPrivacyPolicyClicked = {
                navController.navigateToPrivacyPolicy()
            },
            onTgClick = {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(environment.getSupportTgBotUrl(null)))
                context.startActivity(intent)
            }
        )
    }
