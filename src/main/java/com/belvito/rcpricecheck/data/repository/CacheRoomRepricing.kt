package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.CabinRepricingCacheEntry
import com.belvito.rcpricecheck.data.api.CabinRoomResult
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.ui.viewmodel.BookingDetailViewModel

/** Caches the priced rooms for the reservation as a successful repricing entry. */
    internal suspend fun RCRepository.cacheRoomRepricing(reservation: Reservation, rooms: CabinRoomResult, nights: Int?, now: Long) {
        // isAvailable true marks a priced result, unlike the reason-only entries, which set it false;
        // nights is passed in rather than read from the reservation.
        credentialManager.setCabinRepricingCache(reservation.reservationId, CabinRepricingCacheEntry(
            roomResult = rooms, nights = nights, isAvailable = true, timestampMillis = now
        ))
    }

/** View-model variant of [cacheRoomRepricing]. */
    internal suspend fun BookingDetailViewModel.cacheRoomRepricing(reservation: Reservation, rooms: CabinRoomResult, nights: Int?, now: Long) {
        // This writes the same entry as the repository variant, so cache readers cannot tell which
        // path wrote it.
        repository.credentialManager.setCabinRepricingCache(reservation.reservationId, CabinRepricingCacheEntry(
            roomResult = rooms, nights = nights, isAvailable = true, timestampMillis = now
        ))
    }
