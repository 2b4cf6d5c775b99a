package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.telmevik.lagomvpn.uikit.theme.app.appColors

@Preview
@Composable
private fun LagomLinkFieldPreview1() {
    // The only preview that overrides backgroundColor, using appColors.bgAccent with
    // verticalContentPadding off.
    LagomLinkField(
        titleText = "Реферальная программа",
        descriptionText = "gthtйти на сайт",
        linkText = "https://vpnservice.example/sdfvdsvvsdsvddvsvdssv",
        actionText = "Перейти на сайт",
        isDisabled = true,
        verticalContentPadding = false,
        backgroundColor = appColors.bgAccent
    )
}

@Preview
@Composable
private fun LagomLinkFieldPreview2() {
    LagomLinkField(
        titleText = "Заголовок",
        descriptionText = "Описание для пользователя. Здесь дополнительная информация.",
        linkText = "https://short.example/12345678",
        actionText = "Скопировать",
        isDisabled = true,
        verticalContentPadding = true
    )
}

@Preview
@Composable
private fun LagomLinkFieldPreview3() {
    // Omits actionText, so this covers the field with no action label given, and with isDisabled
    // false.
    LagomLinkField(
        titleText = "Только ссылка",
        descriptionText = "Описание",
        linkText = "https://short.example/preview/qwdmkqlmas;lckmasclkamcalskcmaslkapskoc",
        isDisabled = false,
        verticalContentPadding = true
    )
}

@Preview
@Composable
private fun LagomLinkFieldPreview4() {
    // The long multi-segment link checks how an overlong linkText lays out.
    LagomLinkField(
        titleText = "Длинная ссылка",
        descriptionText = "Описание",
        linkText = "https://short.example/very/long/link/that/should/wrap/to/next/line/and/show/full/link/correctly/in/preview/component",
        actionText = "Скопировать ссылку",
        isDisabled = true,
        verticalContentPadding = true
    )
}

@Preview
@Composable
private fun LagomLinkFieldPreview5() {
    // Stacks a fully specified field above one that leaves isDisabled and verticalContentPadding
    // at their defaults, so both render in one frame for comparison.
    Column {
        LagomLinkField(
            titleText = "Длинная ссылка",
            descriptionText = "Описание",
            linkText = "https://short.example/very/long/link/that/should/wrap/to/next/line/and/show/full/link/correctly/in/preview/component",
            actionText = "Скопировать ссылку",
            isDisabled = true,
            verticalContentPadding = true
        )
        LagomLinkField(
            titleText = "Длинная ссылка",
            descriptionText = "Описание",
            linkText = "https://short.example/very/long/link/that/should/wrap/to/next/line/and/show/full/link/correctly/in/preview/component",
            actionText = "Скопировать ссылку"
        )
    }
}
