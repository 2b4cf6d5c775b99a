/*
 * Whitelist auto-access variants, keyed by raw strings that begin with an index.
 */
package com.telmevik.lagomvpn.varioqub

enum class WhitelistAutoAccess(
    override val raw: String,
) : Variant {
    Default("0_default"),
    Whitelist("1_whitelist"),
    WhitelistProWithContent("2_whitelist_pro_with_content"),
    ;
}
