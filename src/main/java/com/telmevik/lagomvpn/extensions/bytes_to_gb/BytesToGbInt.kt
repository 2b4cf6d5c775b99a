package com.telmevik.lagomvpn.extensions.bytes_to_gb

/**
 * 2^30 = 1073741824 still fits in an Int; added to a Long receiver below, the arithmetic happens
 * in Long, so bytes + (2^30 - 1) does not overflow Int. Examples: 0 gives 0, 1 gives 1, 2^30 gives
 * 1, 2^30 + 1 gives 2.
 */
private const val BYTES_IN_GB_1024 = 1024 * 1024 * 1024

/**
 * Convert bytes to gigabytes and round up any fraction to the nearest full gigabyte. In real-world usage, if servers
 * limit bytes to exactly 1BG, you may really mean the 2^30 definition of GB rather than the standard International
 * System of Units definition where 1GB=1000MB. We use the 2^30 definition in this implementation.
 *
 * For byte calculations, 1GB = 1024MB and 1MB = 1024KB and 1KB = 1024B
 *
 * See [byte prefix @Wikipedia](https://en.wikipedia.org/wiki/Byte#Multiple-byte_units)
 *
 * @return Rounded up [Int] value in GB, i.e. ceiling(bytes/1024/1024/1024)
 */
val Long.toGbRoundedUp: Int
    get() = ((this + (BYTES_IN_GB_1024 - 1)) / BYTES_IN_GB_1024).toInt()

/**
 * Convert bytes to gigabytes as a [Double]. In real-world usage, if servers
 * limit bytes to exactly 1BG, you may really mean the 2^30 definition of GB rather than the standard International
 * System of Units definition where 1GB=1000MB. We use the 2^30 definition in this implementation.
 *
 * For byte calculations, 1GB = 1024MB and 1MB = 1024KB and 1KB = 1024B
 *
 * See [byte prefix @Wikipedia](https://en.wikipedia.org/wiki/Byte#Multiple-byte_units)
 *
 * @return Double representing gigabytes where fraction represents all bytes remaining
 */
fun Long.toGb() = this / 1024.0 / 1024.0 / 1024.0
