/*
 * One cached repricing outcome with a nullable result and nights, availability defaulting true,
 * and a millisecond timestamp.
 */
package com.belvito.rcpricecheck.data.api

data class CabinRepricingCacheEntry(
    val roomResult: CabinRoomResult?,
    val nights: Int?,
    val isAvailable: Boolean = true,
    val timestampMillis: Long,
    val unavailableReason: CabinUnavailableReason? = null,
)
