/*
 * Lists the weekly-tariff experiment variants; raw is the string that identifies each one, and
 * priceRub is null only for None.
 */
package com.telmevik.lagomvpn.varioqub

/**
 * None keeps the weekly tariff off; the other variants offer it at priceRub a week, in the square
 * layout where isSquare.
 */
enum class WeeklyTariff(
    override val raw: String,
    val priceRub: Int?,
    val isSquare: Boolean,
) : Variant {
    None("0_none", null, false),
    Rub99("1_99", 99, false),
    Rub149("2_149", 149, false),
    Rub99Square("3_99_square", 99, true),
    Rub149Square("4_149_square", 149, true),
}
