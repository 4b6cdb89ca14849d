/*
 * Pairs fetched loyalty details with the time, in milliseconds, when they were fetched.
 */
package com.belvito.rcpricecheck.data.api

data class LoyaltyDetailCacheEntry(
    val info: DetailedLoyaltyInfo,
    val fetchedAtMillis: Long
)
