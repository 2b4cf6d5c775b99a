package com.telmevik.lagomvpn.util.time

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

private val ISO_LOCAL_DATE_TIME_FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE_TIME

/**
 * Parses an ISO 8601 timestamp into [Instant]; a timestamp without offset is taken as UTC.
 * Accepts T-separated local datetime (e.g. 2026-02-09T16:08:07.684), instants and offset datetimes.
 */
fun String.toInstantUtcLenientOrNull(): Instant? {
  val s = trim()
  if (s.isEmpty()) return null
  // Try parsing as local datetime (no timezone) and assume UTC
  runCatching {
    val ldt = LocalDateTime.parse(s, ISO_LOCAL_DATE_TIME_FORMATTER)
    return ldt.toInstant(ZoneOffset.UTC)
  }.onFailure { }
  // Try ISO-8601 strict instant parse
  runCatching { return Instant.parse(s) }.onFailure { }
  // Lastly, try parsing an OffsetDateTime
  runCatching { return OffsetDateTime.parse(s).toInstant() }.onFailure { }
  // Null for blank input or when all three formats fail.
  return null
}
