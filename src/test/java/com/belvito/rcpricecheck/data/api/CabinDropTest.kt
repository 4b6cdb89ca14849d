/*
 * Checks computeCabinDrop and knownPaidTotal on hand-built fares. The paid side sums the fare's
 * three amounts, and today's side adds the option's gratuities when they were prepaid. A paid
 * total that is not known yields no drop.
 */
package com.belvito.rcpricecheck.data.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CabinDropTest {

    private fun paid(cruiseFare: Double) = CabinFareData(cruiseFare, 150.0, 100.0, false, false, gratuitiesPrepaid = true)

    private fun today(amount: Double) = CabinRoomResult(CabinFareOption(CabinFarePricing(amount, null), 150.0, null), null, null, null)

    @Test
    fun dropComparesTodayWithPrepaidGratuitiesAgainstThePaidTotal() {
        // Paid 1000 + 150 + 100 = 1250; today 900 + 150 gratuities = 1050.
        assertEquals(CabinPriceDropInfo("Base Fare", 1250.0, 1050.0, 200.0), computeCabinDrop(paid(1000.0), today(900.0)))
        // Today's 1100 + 150 equals the paid 1250, so an equal price is not a drop and gives null;
        // a NaN paid fare also gives null.
        assertNull(computeCabinDrop(paid(1000.0), today(1100.0)))
        assertNull(computeCabinDrop(paid(Double.NaN), today(900.0)))
    }

    @Test
    fun manualFareStandsInForAnUnavailablePaidFare() {
        val unavailable = CabinFareData(0.0, 0.0, 0.0, false, false, false, paidFareUnavailable = true)
        assertNull(unavailable.knownPaidTotal(null))
        assertEquals(980.0, unavailable.knownPaidTotal(ManualPaidFare(980.0, isRefundable = true))!!, 0.0)
    }
}
