/*
 * Lists three step values, QR_CODE, ENTER_CODE and THANKS_FOR_PRO, in declared order.
 */
package com.telmevik.lagomvpn.main.model

enum class AuthSteps {
    QR_CODE,
    ENTER_CODE,
    THANKS_FOR_PRO
}
