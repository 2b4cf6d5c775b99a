/*
 * Gives design-time previews of LagomLinkField, each a private parameterless @Preview composable
 * that calls it with fixed sample strings. Together they show the field with an accent container
 * color, with the default container, without button text, with an overlong link, and as two
 * stacked copies. No state is shared and nothing in the file calls these functions, so they have
 * no required order.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.telmevik.lagomvpn.uikit.theme.app.appColors

@Preview
@Composable
private fun LagomLinkFieldPreview1() {
    // The only preview that overrides containerColor, using appColors.bgAccent.
    LagomLinkField(
        title = "Реферальная программа",
        description = "gthtйти на сайт",
        referralLink = "https://vpnservice.example/sdfvdsvvsdsvddvsvdssv",
        buttonText = "Перейти на сайт",
        containerColor = appColors.bgAccent
    )
}

@Preview
@Composable
private fun LagomLinkFieldPreview2() {
    // No containerColor is passed, so the field's own default applies, making this the baseline to
    // set beside Preview1.
    LagomLinkField(
        title = "Заголовок",
        description = "Описание для пользователя. Здесь дополнительная информация.",
        referralLink = "https://short.example/12345678",
        buttonText = "Скопировать",
    )
}

@Preview
@Composable
private fun LagomLinkFieldPreview3() {
    // Omits buttonText, so this covers the field with no action label given.
    LagomLinkField(
        title = "Только ссылка",
        description = "Описание",
        referralLink = "https://short.example/preview/qwdmkqlmas;lckmasclkamcalskcmaslkapskoc",
    )
}

@Preview
@Composable
private fun LagomLinkFieldPreview4() {
    // The long multi-segment link checks how an overlong referralLink lays out.
    LagomLinkField(
        title = "Длинная ссылка",
        description = "Описание",
        referralLink = "https://short.example/very/long/link/that/should/wrap/to/next/line/and/show/full/link/correctly/in/preview/component",
        buttonText = "Скопировать ссылку",
    )
}

@Preview
@Composable
private fun LagomLinkFieldPreview5() {
    // Stacks two fields in one frame for comparison.
    Column {
        // Both calls get identical arguments, so differences between the two renders come only
        // from their position in the Column.
        LagomLinkField(
            title = "Длинная ссылка",
            description = "Описание",
            referralLink = "https://short.example/very/long/link/that/should/wrap/to/next/line/and/show/full/link/correctly/in/preview/component",
            buttonText = "Скопировать ссылку",
        )
        // No spacer, padding or arrangement sits between the calls, so any gap seen is what
        // LagomLinkField itself draws.
        LagomLinkField(
            title = "Длинная ссылка",
            description = "Описание",
            referralLink = "https://short.example/very/long/link/that/should/wrap/to/next/line/and/show/full/link/correctly/in/preview/component",
            buttonText = "Скопировать ссылку"
        )
    }
}
