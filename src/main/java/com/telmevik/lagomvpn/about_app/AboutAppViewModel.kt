/*
 * Keeps the about-screen state: the app version and build are read from the package manager at
 * construction, and the user id follows the repository's user flow. copyAllAppData writes a
 * three-line text built from that state to the given clipboard, saves any re-resolved version
 * values into state, then emits a snackbar event. If the version lookup fails, "unknown" is used
 * instead.
 */
package com.telmevik.lagomvpn.about_app

import android.content.ClipData
import android.content.Context
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.viewModelScope
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class AboutAppViewModel(
    private val vpnConfigRepository: VpnConfigRepository,
    private val context: Context,
) : BaseViewModel<AboutAppState>(
    initialState = AboutAppState(
        appVersion = "",
        appBuild = "",
        userId = "",
    )
) {
    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped.
     */
    private val _eventFlow = MutableSharedFlow<AboutAppEvent>()
    val eventFlow: SharedFlow<AboutAppEvent> = _eventFlow.asSharedFlow()

    init {
        val (initialVersion, initialBuild) = resolveAppInfo()
        updateState {
            copy(
                appVersion = initialVersion,
                appBuild = initialBuild,
            )
        }
        viewModelScope.launch {
            // A null user shows as "unknown"; collecting runs until viewModelScope is cancelled.
            vpnConfigRepository.userFlow.collect { user ->
                updateState {
                    copy(
                        userId = user?.id ?: UNKNOWN,
                    )
                }
            }
        }
    }

    /**
     * Any exception, such as the package not being found, yields "unknown" for both parts.
     */
    private fun resolveAppInfo(): Pair<String, String> {
        return runCatching {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionName = info.versionName ?: UNKNOWN
            val versionCode = PackageInfoCompat.getLongVersionCode(info).toString()
            versionName to versionCode
        }.getOrElse {
            UNKNOWN to UNKNOWN
        }
    }

    suspend fun copyAllAppData(clipboard: Clipboard, copiedMessage: String) {
        with(currentViewState) {
            val (fallbackVersion, fallbackBuild) = resolveAppInfo()
            // A blank field is re-resolved, so an empty appVersion becomes, say, "1.2.0" before
            // copying.
            val effectiveVersion = appVersion.ifBlank { fallbackVersion }
            val effectiveBuild = appBuild.ifBlank { fallbackBuild }
            val textToCopy = """
        Версия: $effectiveVersion
        Сборка: $effectiveBuild
        ID пользователя: $userId
    """.trimIndent()

            // Используем ClipData.newPlainText()
            val clipData = ClipData.newPlainText("App Info", textToCopy)
            val clipEntry = ClipEntry(clipData)
            clipboard.setClipEntry(clipEntry)

            updateState {
                copy(
                    appVersion = effectiveVersion,
                    appBuild = effectiveBuild,
                )
            }

            // Emitted last, so the snackbar appears only if setClipEntry returned without
            // throwing.
            _eventFlow.emit(AboutAppEvent.ShowSnackbar(copiedMessage))
        }
    }

    private companion object {
        const val UNKNOWN = "unknown"
    }
}
