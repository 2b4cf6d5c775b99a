package com.telmevik.lagomvpn.onboarding.viewmodel

/**
 * Состояние поля ввода email или username для UI.
 */
data class EmailInputState(
    val email: String = "",           // Введённый email или username
    val isError: Boolean = false,     // Флаг ошибки
    val errorMessage: String? = null, // Сообщение ошибки
    val postPaid: Boolean = false,
    val postPaywall: Boolean = false,
    val profileShare: Boolean = false,
    val emailOnly: Boolean = false
)
