/*
 * Wraps the tracker list that sendTrackers posts as one JSON body.
 */
package com.telmevik.lagomvpn.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class ApplicationTrackersRequest(
    val trackers: List<ApplicationTracker>
)
