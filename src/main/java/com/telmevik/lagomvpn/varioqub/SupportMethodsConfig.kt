/*
 * Holds the enabled support methods as a set, so each method appears only once.
 */
package com.telmevik.lagomvpn.varioqub

data class SupportMethodsConfig(
    val enabledMethods: Set<SupportMethod>,
)
