package com.telmevik.lagomvpn.onboarding.viewmodel

/**
 * Состояние ввода кода для UI.
 *
 * @property currentEmail Email или username, на который отправлен код (для отображения на экране).
 * @property isRegistrationFlow true — шаг регистрации, false — шаг логина.
 * @property codeSubmitted true после отправки кода.
 */
data class CodeInputState(
    val code: String = "",                  // Введённый код
    val error: Boolean = false,             // Флаг ошибки
    val errorMessage: String? = null,       // Сообщение ошибки
    val currentEmail: String = "",          // Email/username для отображения на экране кода
    val resendAvailableAt: Long = 0L,       // Время, когда можно отправить новый код
    val isRegistrationFlow: Boolean = false, // Шаг регистрации (true) или логина (false)
    val codeSubmitted: Boolean = false       // Код отправлен
)
