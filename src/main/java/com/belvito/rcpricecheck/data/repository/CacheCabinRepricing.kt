package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.CabinAvailability
import com.belvito.rcpricecheck.data.api.CabinItinerary
import com.belvito.rcpricecheck.data.api.CabinItineraryCacheEntry
import com.belvito.rcpricecheck.data.api.CabinRepricingCacheEntry
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.api.isOvertakenVerdict
import com.belvito.rcpricecheck.ui.viewmodel.BookingDetailViewModel

/** Caches a repricing entry without a cabin result, keeping the availability's reason. */
internal suspend fun RCRepository.cacheCabinRepricing(reservation: Reservation, availability: CabinAvailability, now: Long) {
        // The entry has no rooms and isAvailable false, so it records only that repricing was tried,
        // with the availability's reason for why no cabin came back.
        credentialManager.setCabinRepricingCache(reservation.reservationId, CabinRepricingCacheEntry(
            roomResult = null, nights = reservation.nights, isAvailable = false, timestampMillis = now, unavailableReason = availability.reason
        ))
    }

/** View-model variant of [cacheCabinRepricing]; without an availability the reason is null. */
internal suspend fun BookingDetailViewModel.cacheCabinRepricing(reservation: Reservation, availability: CabinAvailability?, now: Long) {
        // The same entry is written as in the repository variant, so both paths leave identical
        // cache state for a reservation.
        repository.credentialManager.setCabinRepricingCache(reservation.reservationId, CabinRepricingCacheEntry(
            roomResult = null, nights = reservation.nights, isAvailable = false, timestampMillis = now, unavailableReason = availability?.reason
        ))
    }

/** Drops the cached repricing entry when [isOvertakenVerdict] says it has been overtaken. */
internal suspend fun RCRepository.clearOvertakenRepricing(reservationId: String, overtaken: Boolean?, now: Long) {
        // The verdict reads the stored entry before clearing it; a null overtaken value is still
        // passed on, and the verdict decides what it means.
        if (isOvertakenVerdict(credentialManager.getCabinRepricingCache(reservationId), overtaken, now)) {
            // Only an entry that is not available and stamped before now is cleared. A priced
            // entry is never dropped here.
            credentialManager.clearCabinRepricingCache(reservationId)
        }
    }

/** Caches the cabin itinerary for the reservation. */
    internal suspend fun RCRepository.cacheCabinItinerary(reservation: Reservation, itinerary: CabinItinerary, now: Long) {
        // A new entry replaces any earlier itinerary for this reservation, and its time is reset
        // to now.
        credentialManager.setCabinItineraryCache(reservation.reservationId, CabinItineraryCacheEntry(
            itinerary = itinerary, fetchedAtMillis = now
        ))
    }

/** View-model variant of [cacheCabinItinerary]. */
    internal suspend fun BookingDetailViewModel.cacheCabinItinerary(reservation: Reservation, itinerary: CabinItinerary, now: Long) {
        // Writes the same entry as the repository variant. fetchedAtMillis is reset to now, so the
        // itinerary's age starts over.
        repository.credentialManager.setCabinItineraryCache(reservation.reservationId, CabinItineraryCacheEntry(
            itinerary = itinerary, fetchedAtMillis = now
        ))
    }
