/*
 * Lists the statuses a promo task can have; kotlinx.serialization maps them to lowercase JSON
 * strings.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TaskStatus {
    /**
     * The server's JSON must carry these SerialName values, not the constant names.
     */
    @SerialName("available")
    AVAILABLE,

    @SerialName("pending")
    PENDING,

    @SerialName("completed")
    COMPLETED,
}
