/*
 * Assembles a support email draft: it reads the app's own version name and code, the current user
 * id and the device id, formats them into the body template, and pairs the body with the stored
 * support address.
 */
package com.telmevik.lagomvpn.support.usecase

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.telmevik.lagomvpn.data.prefs.SupportContactStore
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import com.telmevik.resources.R

class BuildSupportEmailDraftUseCase(
    private val context: Context,
    private val deviceIdProvider: DeviceIdProvider,
    private val vpnConfigRepository: VpnConfigRepository,
    private val supportContactStore: SupportContactStore,
) {
    suspend operator fun invoke(): SupportEmailDraft {
        val pm = context.packageManager
        val packageName = context.packageName
        // Flags 0 request no extra package data, because only the version fields are read.
        val packageInfo = pm.getPackageInfo(packageName, 0)

        val versionName = packageInfo.versionName.orEmpty()
        val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)

        // Reads the current value once, so later user changes do not reach this draft; with no
        // user the id becomes an empty string.
        val user = vpnConfigRepository.userFlow.value
        val userId = user?.id.orEmpty()

        val deviceId = deviceIdProvider.deviceId

        // Arguments are positional, so their order must match the placeholders in
        // support_email_draft_body.
        val body =
            context.getString(
                R.string.support_email_draft_body,
                versionName,
                versionCode,
                userId,
                deviceId,
            )

        return SupportEmailDraft(
            address = supportContactStore.supportEmail,
            body = body,
        )
    }
}
