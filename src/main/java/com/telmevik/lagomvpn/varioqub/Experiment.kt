/*
 * Wraps one remote flag: rawValue reads it from Varioqub with the given default, and value turns
 * that string into T through the parser.
 */
package com.telmevik.lagomvpn.varioqub

import com.yandex.varioqub.config.Varioqub

class Experiment<T>(
    val flag: String,
    val default: String,
    private val parser: (String) -> T
) {
    fun value(): T = parser(rawValue())
    fun rawValue(): String = Varioqub.getString(flag, default)
}
