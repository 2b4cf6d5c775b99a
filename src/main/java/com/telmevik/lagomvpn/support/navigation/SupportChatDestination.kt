/*
 * Adds a navigation route that shows the support chat only when the chat SDK is ready, and
 * otherwise leaves the route at once.
 */
package com.telmevik.lagomvpn.support.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.telmevik.lagomvpn.online_chat_hde.ChatScreen
import com.telmevik.lagomvpn.online_chat_hde.core.ChatHDE
import com.telmevik.lagomvpn.online_chat_hde.core.SupportChatLauncher

fun NavGraphBuilder.supportChatDestination(navController: NavHostController) {
    composable("support_chat_screen") {
        val context = LocalContext.current

        // remember evaluates this once per entry into composition, so setup is not retried on
        // recomposition; the || skips ensureInitialized if the SDK is already set up.
        val chatReady = remember {
            ChatHDE.isInitialized() || SupportChatLauncher.ensureInitialized(context)
        }

        if (chatReady) {
            ChatScreen(
                onClose = {
                    navController.popBackStack()
                }
            )
        } else {
            // Chat SDK could not be initialized: leave the screen right away.
            LaunchedEffect(Unit) {
                // LaunchedEffect keeps navigation out of the composition pass, and the Unit key
                // runs it once.
                navController.popBackStack()
            }
        }
    }
}
