package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.Reservation

/**
 * Fetch the bookings for the active RC session.
 */
internal suspend fun RCRepository.getRCBookingsOnce(): Result<List<Reservation>> {
    // Without a session this fails at once, with no network call. getRCBookings signs in first.
    val (token, accountId) = RCRepository.session(isRoyalCarribean = true)
        ?: return Result.failure(NoSessionException())
    // "R" is the Royal Caribbean code in fetchBookings. Any other code is treated as Celebrity.
    return fetchBookings(token, accountId, "R")
}

/**
 * Fetch the bookings for the active CC session.
 */
internal suspend fun RCRepository.getCelebrityBookingsOnce(): Result<List<Reservation>> {
    val (token, accountId) = RCRepository.session(isRoyalCarribean = false)
        ?: return Result.failure(NoSessionException())
    return fetchBookings(token, accountId, "C")
}
