/*
 * Opens an in-app support chat when the manifest supplies a chat domain, and otherwise opens a
 * fallback URL. open resolves the domain and then creates or updates the ChatHDE client. It then
 * matches the SDK user to the app user through a SharedPreferences record of the last user id.
 * Next it installs send actions that attach an app and device info comment to the chat start and
 * to the first message. Finally it launches the chat through chatOpener or the SDK activity, and
 * it falls back to the URL when initialization or launch throws.
 */
package com.telmevik.lagomvpn.online_chat_hde.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.edit
import com.telmevik.lagomvpn.extensions.isPPlus
import com.telmevik.lagomvpn.online_chat_hde.models.UserData
import com.telmevik.lagomvpn.online_chat_hde.models.VisitorMessage
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault

object SupportChatLauncher {
    /**
     * This SharedPreferences file holds only the app user id that was last handed to setUser
     * successfully.
     */
    private const val STORAGE_NAME = "support_chat_launcher"
    private const val KEY_LAST_APP_USER_ID = "last_app_user_id"
    /**
     * This is the manifest application meta-data key; a missing or blank value sends open straight
     * to the fallback URL.
     */
    private const val META_DATA_HELPDESK_EDDY_DOMAIN = "com.telmevik.lagomvpn.helpdesk_eddy_domain"

    private const val DEFAULT_FALLBACK_WELCOME_MESSAGE = "Здравствуйте, чем можем помочь?"
    private const val DEFAULT_FALLBACK_BOT_NAME = "Example Support"
    private const val DEFAULT_FALLBACK_MESSAGE_PLACEHOLDER = "What is your question?"

    /**
     * These are the display labels for the support field keys. A field whose key has no label here
     * is dropped from the comment. Output order follows the fields map, not this map.
     */
    private val supportMessageLabels = linkedMapOf(
        "user_id" to "ID пользователя",
        "user_name" to "Имя",
        "user_email" to "Email",
        "app_version" to "Версия приложения",
        "app_build" to "Сборка",
        "app_package" to "Пакет",
        "android_version" to "Версия Android",
        "android_sdk" to "SDK Android",
        "device_manufacturer" to "Производитель",
        "device_model" to "Модель",
        "device_brand" to "Бренд"
    )

    /**
     * When this is set, it replaces ChatHDE.openChatActivity for launching the chat. Volatile lets
     * open on any thread see the latest value.
     */
    @Volatile
    var chatOpener: ((Context) -> Unit)? = null

    /**
     * Returns false only when no domain is configured or setup throws, and no chat is opened.
     */
    fun ensureInitialized(context: Context): Boolean {
        val domain = resolveHelpDeskEddyDomain(context) ?: return false
        return ensureInitialized(context, domain)
    }

    /**
     * Returns true when the chat or the fallback intent started. The client must be ready before
     * syncUser and configureSupportComment, because both call into ChatHDE.
     */
    fun open(context: Context, fallbackUrl: String, user: SupportChatUser? = null): Boolean {
        val domain = resolveHelpDeskEddyDomain(context)

        if (domain.isNullOrBlank()) {
            return openFallbackUrl(context, fallbackUrl)
        }

        return if (!ensureInitialized(context, domain)) {
            openFallbackUrl(context, fallbackUrl)
        } else {
            syncUser(context, user)
            configureSupportComment(context, user)

            // An exception thrown by chatOpener or by the SDK activity launch also lands in the
            // fallback URL.
            runCatching {
                chatOpener?.invoke(context) ?: ChatHDE.openChatActivity(context)
            }.fold(
                onSuccess = { true },
                onFailure = {
                    openFallbackUrl(context, fallbackUrl)
                }
            )
        }
    }

    /**
     * The UI texts are applied before init, so ChatUIConfigDefault already carries the placeholder
     * when it is passed as uiConfig. Any exception gives false.
     */
    private fun ensureInitialized(context: Context, domain: String): Boolean {
        return runCatching {
            applyLocalizedUiTexts(context)

            val serverOptions = ServerOptions.fromDomain(domain)

            // The client already exists if only the server options need updating
            val clientReady = runCatching {
                // requireClient throws when no client exists, which makes clientReady false and
                // triggers a full init. Otherwise only the server options change, and the chat and
                // ticket options stay as first set.
                ChatHDE.requireClient()
                ChatHDE.setServerOptions(serverOptions)
                true
            }.getOrDefault(false)

            if (!clientReady) {
                // The application context is stored, not the caller's. A blank consent-link
                // resource becomes null.
                ChatHDE.init(
                    context = context.applicationContext,
                    serverOptions = serverOptions,
                    chatOptions = ChatOptions(
                        welcomeMessage = resolveString(
                            context = context,
                            resourceName = "helpdesk_eddy_welcome_message",
                            fallback = DEFAULT_FALLBACK_WELCOME_MESSAGE
                        ),
                        botName = resolveString(
                            context = context,
                            resourceName = "helpdesk_eddy_bot_name",
                            fallback = DEFAULT_FALLBACK_BOT_NAME
                        ),
                        canAddAttachments = true,
                        20,
                        3000,
                        3000L
                    ),
                    ticketOptions = TicketOptions(
                        false,
                        false,
                        false,
                        consentLink = resolveString(
                            context = context,
                            resourceName = "helpdesk_eddy_consent_link",
                            fallback = ""
                        ).ifBlank { null }
                    ),
                    uiConfig = ChatUIConfigDefault,
                    logEnable = false
                )
            }
            true
        }.getOrDefault(false)
    }

    /**
     * This writes to the shared default UI config and re-reads the resource on every call.
     */
    private fun applyLocalizedUiTexts(context: Context) {
        ChatUIConfigDefault.texts.messagePlaceholder = resolveString(
            context = context,
            resourceName = "support_message_bar_empty_state",
            fallback = DEFAULT_FALLBACK_MESSAGE_PLACEHOLDER
        )
    }

    /**
     * With a null or blank user id, the SDK data is wiped and the stored id forgotten, but only if
     * an id had been stored. If the stored id differs from the current one, the data is wiped
     * before the new user is set. For example, stored "a" and current "b" gives clearSavedData,
     * then setUser.
     */
    private fun syncUser(context: Context, user: SupportChatUser?) {
        val prefs = context.applicationContext.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE)
        val currentAppUserId = user?.id?.takeIf { it.isNotBlank() }
        val lastAppUserId = prefs.getString(KEY_LAST_APP_USER_ID, null)

        if (currentAppUserId == null) {
            if (!lastAppUserId.isNullOrBlank()) {
                runCatching {
                    ChatHDE.clearSavedData()
                }
                prefs.edit { remove(KEY_LAST_APP_USER_ID) }
            }
            return
        }

        if (lastAppUserId != null && lastAppUserId != currentAppUserId) {
            runCatching {
                ChatHDE.clearSavedData()
            }
        }

        // The SDK's own saved user id wins when non-blank; otherwise the app user id is used.
        val sdkUserId = ChatHDE.savedData?.userData?.id
            ?.takeIf { it.isNotBlank() }
            ?: currentAppUserId

        runCatching {
            ChatHDE.setUser(
                UserData(
                    id = sdkUserId,
                    name = user?.name.orEmpty(),
                    email = user?.email.orEmpty()
                )
            )
            // This line is reached only if setUser did not throw. After a failure, the old id
            // stays stored and is compared again on the next open.
            prefs.edit { putString(KEY_LAST_APP_USER_ID, currentAppUserId) }
        }
    }

    /**
     * When the comment is empty, no actions are installed and the SDK keeps its defaults.
     */
    private fun configureSupportComment(context: Context, user: SupportChatUser?) {
        val supportFields = buildSupportFields(context, user)
        val startComment = buildSupportPayload(supportFields)
        if (startComment.isEmpty()) return

        runCatching {
            // Every new visitor chat carries the comment as additional data.
            ChatHDE.setStartVisitorChatAction { defaultVisitorData ->
                ChatHDE.startVisitorChat(
                    defaultVisitorData.withAdditionalData(startComment)
                )
            }
            ChatHDE.setClickSendAction { text ->
                val visitorMessage = VisitorMessage(text)
                // Only the first message of an empty history gets the comment.
                if (ChatHDE.isUserMessageHistoryEmpty()) {
                    visitorMessage.withAdditionalData(startComment)
                }
                ChatHDE.sendMessage(visitorMessage)
            }
        }
    }

    /**
     * app_build and android_sdk are always added as numbers, while string fields pass through
     * putIfNotBlank.
     */
    private fun buildSupportFields(context: Context, user: SupportChatUser?): Map<String, Any> {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val versionName = packageInfo.versionName.orEmpty()
        // longVersionCode is used when isPPlus() holds; otherwise the deprecated int versionCode
        // is widened to Long.
        val versionCode = if (isPPlus()) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }

        return buildMap {
            putIfNotBlank("user_id", user?.id)
            putIfNotBlank("user_name", user?.name)
            putIfNotBlank("user_email", user?.email)
            putIfNotBlank("app_version", versionName)
            put("app_build", versionCode)
            putIfNotBlank("app_package", context.packageName)
            putIfNotBlank("android_version", Build.VERSION.RELEASE)
            put("android_sdk", Build.VERSION.SDK_INT)
            putIfNotBlank("device_manufacturer", Build.MANUFACTURER)
            putIfNotBlank("device_model", Build.MODEL)
            putIfNotBlank("device_brand", Build.BRAND)
        }
    }

    /**
     * The result is either a single "comment" entry or empty, and the caller skips setup when it
     * is empty.
     */
    private fun buildSupportPayload(supportFields: Map<String, Any>): Map<String, Any> {
        val comment = buildSupportComment(supportFields)
        return if (comment.isBlank()) emptyMap<String, Any>() else mapOf("comment" to comment)
    }

    /**
     * Each value is stringified, trimmed and paired with its label, and lines are joined with
     * newlines. For example, app_build 42 and android_sdk 34 give "Сборка: 42\nSDK Android: 34".
     * No labelled value gives "".
     */
    private fun buildSupportComment(supportFields: Map<String, Any>): String {
        return supportFields
            .mapNotNull { (key, value) ->
                value.toString()
                    .trim()
                    .takeIf { it.isNotEmpty() }
                    ?.let { normalizedValue ->
                        supportMessageLabels[key]?.let { label ->
                            "$label: $normalizedValue"
                        }
                    }
            }
            .takeIf { it.isNotEmpty() }
            ?.joinToString("\n")
            .orEmpty()
    }

    /**
     * A null or whitespace-only value is skipped, and the value is stored trimmed.
     */
    private fun MutableMap<String, Any>.putIfNotBlank(key: String, value: String?) {
        value
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { put(key, it) }
    }

    /**
     * Returns null when there is no meta-data bundle or the value is blank.
     */
    private fun resolveHelpDeskEddyDomain(context: Context): String? {
        val appInfo = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )

        return appInfo.metaData
            ?.getString(META_DATA_HELPDESK_EDDY_DOMAIN)
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * getIdentifier returns 0 for a missing resource, so the host app can override each text by
     * defining a string with that name.
     */
    private fun resolveString(context: Context, resourceName: String, fallback: String): String {
        val resourceId = context.resources.getIdentifier(resourceName, "string", context.packageName)
        return if (resourceId == 0) fallback else context.getString(resourceId)
    }

    /**
     * NEW_TASK lets a non-Activity context start the viewer. Returns false if startActivity
     * throws, for example when no app handles the URL.
     */
    private fun openFallbackUrl(context: Context, url: String): Boolean {
        return runCatching {
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also(context::startActivity)
        }.isSuccess
    }
}
