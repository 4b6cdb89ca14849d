/*
 * Checks the calendar events that IcsBuilder.events derives from a cruise and an ExportField set.
 * Itinerary chapters and add-ons become timed or all-day events depending on the times their text
 * and fields supply. Day N of the itinerary falls on the sail date plus N − 1 days.
 */
package com.belvito.rcpricecheck.data.export

import com.belvito.rcpricecheck.data.api.CabinItinerary
import com.belvito.rcpricecheck.data.api.ItineraryChapter
import com.belvito.rcpricecheck.data.api.ItineraryPort
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Locale

class IcsBuilderTest {

    private val savedLocale = Locale.getDefault()

    @Before fun usLocale() = Locale.setDefault(Locale.US)

    @After fun restoreLocale() = Locale.setDefault(savedLocale)

    private fun addOn(code: String?, start: String?, end: String?, minutes: Int?) =
        ExportAddOn("Tour $code", code, null, null, 89.0, null, "USD", false, 2, 4, start, null, end, "Cozumel", minutes, null)

    private fun cruise(chapters: List<ItineraryChapter>, addOns: List<ExportAddOn>) = ExportCruise(
        "ABC123", true, "Wonder", "Royal Caribbean", "2026-03-15", 7, null, null, false, arrayListOf<String>(),
        "USD", null, null, null, null, addOns, CabinItinerary(chapters = chapters),
    )

    /**
     * LocalDateTime.toString drops zero seconds, so values compare as yyyy-MM-ddTHH:mm strings,
     * and a null stays null.
     */
    private fun LocalDateTime?.at() = this?.toString()

    @Test
    fun itineraryDaysAreTimedOnlyWhenTheirDescriptionCarriesTimes() {
        val events = IcsBuilder.events(
            cruise(
                listOf(
                    ItineraryChapter(listOf(1), ItineraryPort(name = "Miami"), "Depart 4:00 PM"),
                    ItineraryChapter(listOf(3, 2), null, "Cruising"),
                    ItineraryChapter(listOf(4), ItineraryPort(name = "Cozumel"), "Docked 8:00 am to 5:00 PM"),
                ),
                emptyList(),
            ),
            setOf(ExportField.ITINERARY),
        )
        assertEquals(listOf("Depart Miami", "Cruise", "Cozumel"), events.map { it.summary })
        // A single time in the description sets the start on day 1, and the end falls 30 minutes
        // later.
        assertEquals("2026-03-15T16:00" to "2026-03-15T16:30", events[0].start.at() to events[0].end.at())
        // Days 3 and 2 are listed out of order, yet the event starts on day 2 (sail date + 1). Its
        // end date is the day after day 3, an exclusive end.
        assertEquals(LocalDate.of(2026, 3, 16) to LocalDate.of(2026, 3, 18), events[1].dateStart to events[1].dateEnd)
        assertEquals(null, events[1].start)
        // Two times, one written in lower case, give both the start and the end on day 4.
        assertEquals("2026-03-18T08:00" to "2026-03-18T17:00", events[2].start.at() to events[2].end.at())
    }

    @Test
    fun addOnEndsAtItsEndThenItsDurationThenAfterAnHour() {
        val events = IcsBuilder.events(
            cruise(
                emptyList(),
                listOf(
                    addOn("A", "2026-03-18T09:00:00", "2026-03-18T12:30:00", null),
                    addOn("B", "2026-03-18T14:00:00", null, null),
                    addOn("C", "2026-03-18T15:00:00", "2026-03-18T14:00:00", 90),
                    addOn("D", null, null, null),
                    addOn("A", "2026-03-19T09:00:00", null, null),
                ),
            ),
            setOf(ExportField.ADD_ONS, ExportField.PRICE),
        )
        // The same add-on on two dates stays two events.
        assertEquals(
            listOf("A-20260318T090000", "B-20260318T140000", "C-20260318T150000", "A-20260319T090000")
                .map { "ABC123-addon-$it@calendar.example" },
            events.map { it.uid },
        )
        // A ends at its own end time. B has neither end nor duration and ends an hour after 14:00.
        // C's end lies before its start, so its 90 minutes give 16:30. D has no start and makes no
        // event, which is why five add-ons yield four events.
        assertEquals(
            listOf("2026-03-18T12:30", "2026-03-18T15:00", "2026-03-18T16:30", "2026-03-19T10:00"),
            events.map { it.end.at() },
        )
        assertEquals("$89.00/guest", events[0].description)
        assertEquals("Cozumel", events[0].location)
    }
}
