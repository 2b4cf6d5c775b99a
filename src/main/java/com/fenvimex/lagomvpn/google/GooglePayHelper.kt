/*
 * Builds Google Pay API request JSON strings for a card payment. baseRequest sets the API version
 * and the card method from cardPaymentMethod and tokenizationSpec. isReadyToPayRequest serializes
 * that base as is, while paymentDataRequest adds transaction and merchant details to it. Every
 * call builds new JSON objects, so no state is shared between requests and the calls may come in
 * any order.
 */
package com.fenvimex.lagomvpn.google

import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.telmevik.lagomvpn.models.Environment
import org.json.JSONArray
import org.json.JSONObject

// The environment argument is accepted but payments always run in the test environment.
class GooglePayHelper(environment: Environment) {

    private val paymentEnvironment = WalletConstants.ENVIRONMENT_TEST

    /**
     * Options for creating the Wallet client, fixed to the test environment.
     */
    fun walletOptions(): Wallet.WalletOptions =
        Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
            .build()

    fun isReadyToPayRequest(): String =
        baseRequest()
            .toString()


    fun allowedPaymentMethods(): JSONArray {
        val types = JSONArray()
        types.put(cardPaymentMethod())

        return types
    }

    /**
     * The price string goes in unchanged as a final USD total, so "4.99" is sent as 4.99 USD; it
     * is not parsed or checked here.
     */
    fun paymentDataRequest(price: String): String {
        val request = baseRequest()

        val transactionInfo = JSONObject()
        transactionInfo.put("totalPrice", price)
        transactionInfo.put("totalPriceStatus", "FINAL")
        transactionInfo.put("currencyCode", "USD")
        request.put("transactionInfo", transactionInfo)

        val merchantInfo = JSONObject()
        merchantInfo.put("merchantName", "Example Merchant")

        request.put("merchantInfo", merchantInfo)
        return request.toString()
    }

    /**
     * A fresh object each call, so adding transaction or merchant fields to one request never
     * leaks into another.
     */
    private fun baseRequest(): JSONObject {
        val request = JSONObject()
        request.put("apiVersion", 2)
        request.put("apiVersionMinor", 0)
        request.put("allowedPaymentMethods", allowedPaymentMethods())
        return request
    }

    /**
     * Accepts Mastercard and Visa cards, with either plain card numbers or 3DS cryptograms as auth
     * methods.
     */
    private fun cardPaymentMethod(): JSONObject {
        val method = JSONObject()
        method.put("type", "CARD")

        val cardParametrs = JSONObject()
        val authMethods = JSONArray()
        authMethods.put("PAN_ONLY")
        authMethods.put("CRYPTOGRAM_3DS")
        cardParametrs.put("allowedAuthMethods", authMethods)

        val cardNetworks = JSONArray()
        cardNetworks.put("MASTERCARD")
        cardNetworks.put("VISA")
        cardParametrs.put("allowedCardNetworks", cardNetworks)

        method.put("parameters", cardParametrs)
        method.put("tokenizationSpecification", tokenizationSpec())
        return method
    }

    /**
     * Asks Google Pay to return a token for the adyen gateway under the given gateway merchant ID.
     */
    private fun tokenizationSpec(): JSONObject {
        val spec = JSONObject()
        spec.put("type", "PAYMENT_GATEWAY")

        val params = JSONObject()
        params.put("gateway", "adyen")
        params.put("gatewayMerchantId", "exampleGatewayMerchantId")
        spec.put("parameters", params)

        return spec

    }
}
