package com.belvito.rcpricecheck.data.api

// Per-cabin outcome of one Cabin&Room sweep.
// mayAlert = available + rooms present + fare terms verified + fare unchanged.
data class CabinSweepOutcome(
    val cabinData: CabinFareData,
    val rooms: CabinRoomResult?,
    val isAvailable: Boolean,
    val timestampMillis: Long,
    val fareTermsVerified: Boolean,
    val fareUnchanged: Boolean
) {
    /**
     * All four must hold; a room that is available but whose fare changed or could not be verified
     * never alerts.
     */
    val mayAlert: Boolean get() = isAvailable && rooms != null && fareTermsVerified && fareUnchanged
}
