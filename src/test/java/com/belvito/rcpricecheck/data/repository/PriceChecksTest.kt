/*
 * Runs RCRepository's add-on price check and cabin sweep on reservations loaded from CruiseServer;
 * setUp signs in and picks two bookings by id. Each test adjusts the server or the saved state. It
 * then checks the returned output together with what was left in the credential store, the
 * companion caches and the price history DAO. The cases are per-night add-on drops, a failing
 * order, a missing ship code, a cabin fare drop, a page without the fare, a fare type change and a
 * sold-out category.
 */
package com.belvito.rcpricecheck.data.repository

import androidx.test.core.app.ApplicationProvider
import com.belvito.rcpricecheck.RC_EMAIL
import com.belvito.rcpricecheck.RC_PASSWORD
import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.CabinUnavailableReason
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.api.computeCabinDrop
import com.belvito.rcpricecheck.data.local.PriceRecord
import com.belvito.rcpricecheck.data.local.findCabinRecords
import com.belvito.rcpricecheck.data.local.findSeriesRecords
import com.belvito.rcpricecheck.data.local.mergePriceRecords
import com.belvito.rcpricecheck.data.model.PriceStatus
import com.belvito.rcpricecheck.startStandIns
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.CruiseServer

/** The add-on check and the cabin sweep of RCRepository against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PriceChecksTest {
    private lateinit var server: CruiseServer
    private lateinit var repository: RCRepository
    private lateinit var upcoming: Reservation
    private lateinit var group: Reservation

    @Before
    fun setUp() = runBlocking {
        server = startStandIns()
        repository = RCRepository(ApplicationProvider.getApplicationContext())
        repository.loginRC(RC_EMAIL, RC_PASSWORD)
        val bookings = repository.getRCBookings().getOrThrow()
        upcoming = bookings.first { it.reservationId == "4817265" }
        group = bookings.first { it.reservationId == "5529013" }
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun cheaperDrinksPackageIsADropComparedPerNight() = runBlocking {
        // Two orders are found and both are owned; the 35.0 total saving is 7 × the 5.0 per-unit
        // saving.
        val output = repository.checkPrices(upcoming, true).getOrThrow()
        val drinks = output.drops.filter { it.productCode == "DLX-BEV" }
        assertEquals(2, drinks.size) // both adults bought it
        assertEquals(5.0, drinks[0].savings, 0.001)
        assertEquals(35.0, drinks[0].totalSavings, 0.001)
        assertEquals(PriceStatus.SAME_PRICE, output.allItems.single { it.productCode == "VOOM-SS" }.status)
        assertEquals(2 to 2, output.ordersFound to output.ordersOwned)
        assertEquals(output, RCRepository.cachedPriceOutputs["4817265"])
        // Checked prices are also merged into the reservation's series history, here the drinks
        // price of 84.99.
        assertTrue(repository.dao.findSeriesRecords("4817265").any { it.productCode == "DLX-BEV" && it.price == 84.99 })
    }

    @Test
    fun aFailingOrderIsCountedAndTheOthersAreStillChecked() = runBlocking {
        // Only that order fails. Its items are missing from allItems, but the drink drop from the
        // other order is still reported.
        server.setOrderFails("WN-87502")
        val output = repository.checkPrices(upcoming, true).getOrThrow()
        assertEquals(1, output.ordersFailed)
        assertFalse(output.isComplete)
        assertTrue(output.drops.any { it.productCode == "DLX-BEV" })
        assertTrue(output.allItems.none { it.productCode == "CZM-RUINS" })
    }

    @Test
    fun aBookingWithoutShipCodeIsSkippedWithItsReason() = runBlocking {
        // With shipCode removed, the result carries a CheckPreconditionException whose missing
        // field names what blocked the check.
        val error = repository.checkPrices(upcoming.copy(shipCode = null), true).exceptionOrNull()
        assertEquals(MissingForCheck.ADD_ON_SHIP, (error as CheckPreconditionException).missing)
    }

    @Test
    fun cabinSweepOfADroppedFareMayAlert() = runBlocking {
        val outcome = repository.sweepCabinPrice(upcoming, true, forceCheck = true)!!
        assertTrue(outcome.mayAlert)
        // totalPaid 4998.54 minus the 120 saving gives 4878.54, the value stored in the cabin
        // history.
        assertEquals(4998.54, outcome.cabinData.totalPaid, 0.001)
        assertEquals(120.0, computeCabinDrop(outcome.cabinData, outcome.rooms!!)!!.savings, 0.001)
        // Today's matched total went into the cabin's price history.
        assertEquals(listOf(4878.54), repository.dao.findCabinRecords("4817265").map { it.price })
    }

    @Test
    fun aPageWithoutTheFareForABookingThatHadOneIsHeldBack() = runBlocking {
        // A fare saved earlier for a booking whose page lacks the fare; the read fails instead of
        // overwriting it.
        val known = CabinFareData(1800.0, 0.0, 300.0, false, false, false, "O")
        repository.credentialManager.setCabinFareData(group.reservationId, known)
        val read = repository.readCabinFare(group, true, forceRefresh = true)
        assertTrue(read.exceptionOrNull() is FareMissingFromPageException)
        assertEquals(known, repository.credentialManager.getCabinFareData(group.reservationId))
        // The time the fare went missing is recorded, while the saved fare stays as it was.
        assertTrue(repository.credentialManager.getCabinFareLostAt(group.reservationId) != null)
    }

    @Test
    fun aFareTypeChangeClearsTheCabinHistory() = runBlocking {
        // Saved as all-included so the sweep sees a different fare type. Together with the old
        // 5600 cabin point, this shows that the change clears the cabin history before today's
        // total is stored.
        val allIncluded = CabinFareData(4380.0, 0.0, 618.54, false, true, false, "B", termsVersion = 1)
        repository.credentialManager.setCabinFareData(upcoming.reservationId, allIncluded)
        repository.dao.mergePriceRecords(listOf(PriceRecord(reservationId = "4817265", productCode = "__cabin__",
            productName = "Cabin", price = 5600.0, currency = "USD", timestamp = 1L)))
        repository.sweepCabinPrice(upcoming, true, forceCheck = true)
        assertFalse(repository.credentialManager.getCabinFareData(upcoming.reservationId)!!.allIncluded)
        assertEquals(listOf(4878.54), repository.dao.findCabinRecords("4817265").map { it.price })
    }

    @Test
    fun aSoldOutCategoryIsCachedAsUnavailableWithItsReason() = runBlocking {
        server.setSoldOut("WN07W060", "2D")
        val outcome = repository.sweepCabinPrice(upcoming, true, forceCheck = true)!!
        // The sold-out outcome is cached with its reason and without a room result.
        assertFalse(outcome.isAvailable)
        val cached = repository.credentialManager.getCabinRepricingCache(upcoming.reservationId)!!
        assertEquals(CabinUnavailableReason.CATEGORY_SOLD_OUT, cached.unavailableReason)
        assertNull(cached.roomResult)
    }
}
