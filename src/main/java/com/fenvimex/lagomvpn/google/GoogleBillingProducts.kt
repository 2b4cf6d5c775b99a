/*
 * Supplies the store product ID list, which holds only the pro subscription ID.
 */
package com.fenvimex.lagomvpn.google

object GoogleBillingProducts {
    private const val PRO_SUBSCRIPTION_PRODUCT_ID = "pro"

    fun allProductIds(): List<String> {
        return listOf(PRO_SUBSCRIPTION_PRODUCT_ID)
    }
}
