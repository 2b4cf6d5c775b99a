/*
 * Plain value holder for a report's sender, message text and device details.
 */
package com.telmevik.lagomvpn.reports.domain.model

data class Report(
    val userName: String,
    val message: String,
    val deviceName: String,
    val deviceOS: String
)
