/*
 * Renders ExportCruise records through CruiseSummaryFunction and compares the whole text, so any
 * change to wording, order, spacing or number format fails here. The chosen ExportField set
 * decides which lines appear, and use24Hour switches add-on times between 9:00 AM and 09:00. The
 * default locale is pinned to US around each test because amounts and dates are formatted with it.
 */
package com.belvito.rcpricecheck.data.export

import com.belvito.rcpricecheck.data.api.CabinItinerary
import com.belvito.rcpricecheck.data.api.CabinUnavailableReason
import com.belvito.rcpricecheck.data.api.ItineraryChapter
import com.belvito.rcpricecheck.data.api.ItineraryPort
import com.belvito.rcpricecheck.data.model.CheckInStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.util.Locale

class CruiseSummaryFunctionTest {

    private val savedLocale = Locale.getDefault()

    @Before fun usLocale() = Locale.setDefault(Locale.US)

    @After fun restoreLocale() = Locale.setDefault(savedLocale)

    private fun addOn(name: String, price: Double, perNight: Boolean, guests: Int, day: Int?, dateTime: String?, port: String?) =
        ExportAddOn(name, null, null, null, price, null, "USD", perNight, guests, day, dateTime, null, null, port, null, null)

    /**
     * Every slot except price, add-ons, itinerary and cabin number has a fixed value; the compact
     * sail date plus 7 nights gives the end of the printed date range.
     */
    private fun cruise(
        price: ExportPrice?,
        addOns: List<ExportAddOn>,
        itinerary: CabinItinerary?,
        cabinNumber: String? = "8123",
    ) = ExportCruise(
        "ABC123", true, "Wonder of the Seas", "Royal Caribbean", "20260315", 7, cabinNumber, "Balcony", false,
        arrayListOf("Ann Lee"), "USD", 0.0, 150.0, price, CheckInStatus.NotYetOpen(5), addOns, itinerary,
    )

    /**
     * The chapters are out of day order on purpose, and some lack a port or a description. The
     * summary sorts them by day, prints only the description when the port is null, and prints
     * only the port when the description is null.
     */
    private val itinerary = CabinItinerary(
        departurePort = ItineraryPort(name = "Miami"),
        arrivalPort = ItineraryPort(name = "Miami"),
        chapters = listOf(
            ItineraryChapter(listOf(8), ItineraryPort(name = "Miami"), "Arrive 7:00 AM"),
            ItineraryChapter(listOf(1), ItineraryPort(name = "Miami"), "Depart 4:00 PM"),
            ItineraryChapter(listOf(2), null, "Cruising"),
            ItineraryChapter(listOf(3), ItineraryPort(name = "Cozumel"), null),
        ),
    )

    private val snorkel = addOn("Snorkel", 89.0, false, 2, 3, "2026-03-17T09:00:00", "Cozumel")
    /**
     * It has no day, so it cannot go under an itinerary day. It is listed under Also booked and
     * priced per night.
     */
    private val wifi = addOn("Wi-Fi", 20.0, true, 1, null, null, null)

    @Test
    fun summaryListsEverySectionWithAddOnsUnderTheirDays() {
        val text = CruiseSummaryFunction(ExportField.entries.toSet(), use24Hour = false)(
            cruise(ExportPrice(1200.0, 1100.0, false, null, "Refundable"), listOf(snorkel, wifi), itinerary),
        )
        assertEquals(
            """
            🚢 Wonder of the Seas — Royal Caribbean
               Mar 15 – Mar 22, 2026 · 7 nights · Miami → Miami
               Cabin 8123 (Balcony)
               Guests: Ann Lee
               Reservation: ABC123
               Fare: Refundable
               Check-in opens in 5 days
               Cabin fare: $1,200 paid · $1,100 today (save $100)
               Onboard credit: $150

               Itinerary:
                 Day 1  Miami — Depart 4:00 PM
                 Day 2  Cruising
                 Day 3  Cozumel
                   • Snorkel — 9:00 AM ($89/guest × 2)
                 Day 8  Miami — Arrive 7:00 AM

               Also booked:
                 • Wi-Fi ($20/night/guest)
            """.trimIndent(),
            text,
        )
    }

    @Test
    fun paidOnlyFareNamesWhyThereIsNoQuoteAndHiddenItineraryMovesAddOnsDown() {
        val fields = setOf(ExportField.CABIN, ExportField.PRICE, ExportField.ADD_ONS)
        // Only cabin, price and add-ons are requested, so guests, reservation, check-in, credit,
        // itinerary and the header's port route drop out. Add-ons then get their own section, with
        // day, 24-hour time and port inline. The third ExportPrice value marks a fare entered by
        // hand, and a sold-out reason with no price today prints as not on sale.
        val text = CruiseSummaryFunction(fields, use24Hour = true)(
            cruise(ExportPrice(1200.0, null, true, CabinUnavailableReason.CATEGORY_SOLD_OUT, null), listOf(snorkel), itinerary, "gty"),
        )
        assertEquals(
            """
            🚢 Wonder of the Seas — Royal Caribbean
               Mar 15 – Mar 22, 2026 · 7 nights
               Cabin: Guarantee (Balcony)
               Cabin fare (you entered): $1,200 paid · not on sale now

               Add-ons:
                 • Snorkel — Day 3 · 09:00 · Cozumel ($89/guest × 2)
            """.trimIndent(),
            text,
        )
    }
}
