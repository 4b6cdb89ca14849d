/*
 * Checks that matchingFare maps each pair of boolean flags to a single named fare and returns that
 * fare's option with its total price.
 */
package com.belvito.rcpricecheck.data.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CabinRoomResultTest {

    private fun fare(amount: Double) = CabinFareOption(CabinFarePricing(amount, null), 100.0, null)

    @Test
    fun eachFlagPairPicksItsOwnFareAndNeverFallsBack() {
        val room = CabinRoomResult(fare(1000.0), fare(1100.0), fare(1500.0), null)
        assertEquals("Base Fare" to 1000.0, room.matchingFare(false, false)?.let { it.first to it.second.totalPrice })
        assertEquals("Base Refundable" to 1100.0, room.matchingFare(true, false)?.let { it.first to it.second.totalPrice })
        assertEquals("All Included" to 1500.0, room.matchingFare(false, true)?.let { it.first to it.second.totalPrice })
        // With both flags set the result is null even though the three other fares exist, so no
        // other fare is substituted.
        assertNull(room.matchingFare(true, true))
    }
}
