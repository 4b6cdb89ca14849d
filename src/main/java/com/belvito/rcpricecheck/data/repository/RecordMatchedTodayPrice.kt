package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.CabinRoomResult
import com.belvito.rcpricecheck.data.api.ManualPaidFare
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.api.matchedTodayTotal

/**
     * Records today's matched total only while the stored fare data and manual fare still
     * equal the ones the check used; returns whether they did.
     */
    internal suspend fun RCRepository.recordMatchedTodayPrice(usedRaw: CabinFareData, usedManual: ManualPaidFare?,
        reservation: Reservation, cabin: CabinFareData, rooms: CabinRoomResult?): Boolean {
        val currentRaw = credentialManager.getCabinFareData(reservation.reservationId)
        val currentManual = credentialManager.getManualPaidFare(reservation.reservationId)
        // Both the fare data and the manual fare must be unchanged since the check read them; if
        // either was edited meanwhile, the total would price stale inputs and is dropped.
        val stillMatches = currentRaw == usedRaw && currentManual == usedManual
        if (stillMatches) {
            val total = rooms?.let { matchedTodayTotal(cabin, it) }
            // A null total records nothing but still returns true; a missing booking currency is
            // recorded as USD.
            if (total != null) recordCabinPrice(reservation.reservationId, reservation.bookingCurrency ?: "USD", total)
        }
        // The caller learns whether its inputs were still current, even when no price was written.
        return stillMatches
    }
