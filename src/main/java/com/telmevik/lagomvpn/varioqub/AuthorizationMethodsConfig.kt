package com.telmevik.lagomvpn.varioqub

/**
 * Конфигурация методов авторизации
 */
data class AuthorizationMethodsConfig(
    val enabledMethods: Set<AuthorizationMethod>,
    val forceEmailOnlyLayout: Boolean
)
