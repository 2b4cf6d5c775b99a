/*
 * Sets whether a button's icon sits at its START or END.
 */
package com.telmevik.lagomvpn.uikit

enum class LagomButtonIconPosition {
    START,
    END
}
