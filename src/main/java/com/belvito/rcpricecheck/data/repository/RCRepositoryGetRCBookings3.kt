package com.belvito.rcpricecheck.data.repository

/**
 * Fetch the bookings for the active RC session.
 */
internal suspend fun RCRepository.getRCBookingsRc(): Result<List<RCBooking>> {
    val (token, accountId) = RCRepository.session(isRoyalCarribean = true)
        ?: return Result.failure(NoSessionException())
    return fetchBookings(token, accountId, "R")
}

/**
 * Fetch the bookings for the active CC session.
 */
internal suspend fun RCRepository.getRCBookingsCelebrity(): Result<List<RCBooking>> {
    val (token, accountId) = RCRepository.session(isRoyalCarribean = false)
        ?: return Result.failure(NoSessionException())
    return fetchBookings(token, accountId, "C")
}
