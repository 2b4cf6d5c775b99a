/*
 * Supplies raffle rule texts and the end-of-raffle check. DATES_CONFIRMED gates both: while it is
 * false, isFinished always returns false and the summer clauses use TBD_SOON wording. When it is
 * true, the confirmed clauses apply and the raffle ends after LAST_ACTIVE_DATE in Moscow time. The
 * spring clauses are fixed and ignore the flag.
 */
package com.telmevik.lagomvpn.promo

import java.time.LocalDate
import java.time.ZoneId

object RaffleSchedule {
    // Когда появятся точные даты, поставьте DATES_CONFIRMED = true —
    // и правила покажут подтвержденные формулировки вместо TBD.
    const val DATES_CONFIRMED = false

    private const val PERIOD_CONFIRMED = "с 1 июня по 31 августа"
    private const val RULES_PERIOD_CONFIRMED = "в период с 1 июня 2026 г. по 31 августа 2026 г. включительно"
    private const val RULES_PRIZES_CONFIRMED = "начисляются не позднее:\n14 сентября 2026 г."
    private const val RULES_WINNERS_CONFIRMED = "не позднее:\n7 сентября 2026 г."
    private const val TBD_SOON = "в сроки, которые будут объявлены дополнительно"
    private const val WINNERS_DATE_CONFIRMED = "7 сентября"

    private val MOSCOW_ZONE: ZoneId = ZoneId.of("Europe/Moscow")
    // Последний активный день; после него розыгрыш считается завершенным.
    private val LAST_ACTIVE_DATE: LocalDate = LocalDate.of(2026, 8, 31)

    private val springRulesDates = RaffleRulesDates(
        generalPeriodClause = "в период с 23 мая 2026 г. по 21 июня 2026 г. включительно",
        winnersClause = "не позднее:\n1 июля 2026 г.",
        prizesClause = "начисляются не позднее:\n8 июля 2026 г.",
    )

    fun getInfoPeriodLine(): String {
        return "Выполняйте задания и получайте призы. Точные даты розыгрыша объявим дополнительно"
    }

    /**
     * today defaults to the current Moscow date, so the cutoff does not depend on the device time
     * zone. isAfter is strict: with the flag on, 2026-08-31 gives false and 2026-09-01 gives true.
     */
    fun isFinished(today: LocalDate = LocalDate.now(MOSCOW_ZONE)): Boolean {
        return DATES_CONFIRMED && today.isAfter(LAST_ACTIVE_DATE)
    }

    fun getFinishedSubtitle(): String {
        return "Определим победителей в ближайшее время. Если вы выиграли — мы свяжемся с вами"
    }

    fun getSpringRulesDates(): RaffleRulesDates = springRulesDates

    /**
     * A new instance is built on each call. In the TBD branch, winnersClause and prizesClause get
     * a trailing period appended, while generalPeriodClause uses TBD_SOON unchanged.
     */
    fun getSummerRulesDates(): RaffleRulesDates = if (DATES_CONFIRMED) RaffleRulesDates(
        generalPeriodClause = RULES_PERIOD_CONFIRMED,
        winnersClause = RULES_WINNERS_CONFIRMED,
        prizesClause = RULES_PRIZES_CONFIRMED,
    ) else RaffleRulesDates(
        generalPeriodClause = TBD_SOON,
        winnersClause = "$TBD_SOON.",
        prizesClause = "начисляются $TBD_SOON.",
    )
}
