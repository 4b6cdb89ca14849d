/*
 * Checks computeCheckInStatus against a given today. The window is keyed to the sail date, which
 * may be written compact or dashed. The signed-in guest is matched by first and last name to
 * report their own check-in and arrival time.
 */
package com.belvito.rcpricecheck.data.model

import com.belvito.rcpricecheck.data.api.Guest
import com.belvito.rcpricecheck.data.api.Reservation
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

class CheckInStatusTest {

    private fun booking(sailDate: String?, guests: List<Guest>? = null) = Reservation(
        "R1", null, sailDate, null, 7, "OA", null, null, null, null, null, null, "USD", "USA",
        null, null, null, guests, null, null, null
    )

    private fun guest(first: String, last: String, status: String? = null, arrival: String? = null) =
        Guest(null, first, last, null, null, status, arrival)

    @Test
    fun windowOpensFortyFiveDaysBeforeSailing() {
        val sail = "20260620"
        // At 50 days before sailing the window is still 5 days away (50 − 45). At 45 days before
        // it is open, the day after sailing is Past, and an unparsable sail date gives
        // NotApplicable.
        assertEquals(CheckInStatus.NotYetOpen(5), computeCheckInStatus(booking(sail), LocalDate.of(2026, 5, 1), null, null))
        assertEquals(
            CheckInStatus.Open(allCheckedIn = false, userCheckedIn = false, userArrivalTime = null),
            computeCheckInStatus(booking("2026-06-20"), LocalDate.of(2026, 5, 6), null, null)
        )
        assertEquals(CheckInStatus.Past, computeCheckInStatus(booking(sail), LocalDate.of(2026, 6, 21), null, null))
        assertEquals(CheckInStatus.NotApplicable, computeCheckInStatus(booking("June 20"), LocalDate.of(2026, 5, 1), null, null))
    }

    @Test
    fun userIsFoundByNameIgnoringCase() {
        val guests = listOf(guest("Ann", "Lee", status = "checked_in"), guest("Bob", "Lee", arrival = "11:30"))
        // The second guest has no status but has an arrival time, and that counts as checked in,
        // so every guest is.
        val status = computeCheckInStatus(booking("20260620", guests), LocalDate.of(2026, 6, 20), "BOB", "lee")
        assertEquals(CheckInStatus.Open(allCheckedIn = true, userCheckedIn = true, userArrivalTime = "11:30"), status)

        val partly = listOf(guest("Ann", "Lee", status = "COMPLETED"), guest("Bob", "Lee"))
        assertEquals(
            CheckInStatus.Open(allCheckedIn = false, userCheckedIn = true, userArrivalTime = null),
            computeCheckInStatus(booking("20260620", partly), LocalDate.of(2026, 6, 1), "ann", "LEE")
        )
    }
}
