/*
 * Maps fixed tariff ID strings to an Entry holding a tariff name and a price in rubles. Each of
 * the eight public constants is a key in the private map, so callers can pass a constant straight
 * to byId.
 */
package feature.payment.domain

/**
 * Каталог тарифов по их UUID.
 */
object TariffCatalog {

    const val PRO_WEEKLY_99 = "7fd2afb4-0f09-4c97-9c46-6dde27e4ceba"
    const val PRO_WEEKLY_149 = "4ef063d2-a7ba-4e13-9738-0883801375d8"
    const val PRO_ONE_MONTH_INCREASE_40_PERCENT = "a0e4e1b1-379c-4d71-bd56-311f19968ceb"
    const val PRO_ONE_MONTH_LIMITED_10_PERCENT = "e8d0f330-3b12-4c9f-8a26-aba612dab09a"
    const val PRO_THREE_MONTHS_INCREASE_40_PERCENT = "5f6e6b65-3167-46b2-a71c-b7b6208e769e"
    const val PRO_THREE_MONTHS_LIMITED_10_PERCENT = "4adaf2b8-b9f7-4f35-b4dd-e76415e32392"
    const val PRO_YEAR_INCREASE_40_PERCENT = "34d4c717-daa0-4b81-a8ec-37a34c2ff5ed"
    const val PRO_YEAR_LIMITED_10_PERCENT = "07ad8e8e-477e-46d6-84de-efb6dfd7ef8c"

    /**
     * A name can repeat: both weekly IDs map to "PRO_WEEKLY", priced 99 and 149, so only the ID
     * tells them apart.
     */
    data class Entry(val name: String, val priceRub: Long)

    private val entries: Map<String, Entry> = mapOf(
        PRO_WEEKLY_99 to Entry("PRO_WEEKLY", 99L),
        PRO_WEEKLY_149 to Entry("PRO_WEEKLY", 149L),
        PRO_ONE_MONTH_INCREASE_40_PERCENT to Entry("PRO_ONE_MONTH", 289L),
        PRO_THREE_MONTHS_INCREASE_40_PERCENT to Entry("PRO_THREE_MONTHS", 648L),
        PRO_YEAR_INCREASE_40_PERCENT to Entry("PRO_YEAR", 1728L),
        PRO_ONE_MONTH_LIMITED_10_PERCENT to Entry("PRO_ONE_MONTH_LIMITED_10", 260L),
        PRO_THREE_MONTHS_LIMITED_10_PERCENT to Entry("PRO_THREE_MONTHS_LIMITED_10", 583L),
        PRO_YEAR_LIMITED_10_PERCENT to Entry("PRO_YEAR_LIMITED_10", 1555L),
    )

    /**
     * A null ID, or one missing from the map, returns null.
     */
    fun byId(tariffId: String?): Entry? = tariffId?.let { entries[it] }
}
