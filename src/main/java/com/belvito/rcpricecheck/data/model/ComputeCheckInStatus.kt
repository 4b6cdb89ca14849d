@file:JvmName("CheckInStatusKt")

package com.belvito.rcpricecheck.data.model

import com.belvito.rcpricecheck.data.api.Guest
import com.belvito.rcpricecheck.data.api.Reservation
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

const val CHECKIN_DAYS_PRIOR = 45L

private val sailDateFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")

/**
 * Compute [CheckInStatus] for a single reservation.
 *
 * @param reservation the reservation to evaluate
 * @param today       the reference date (default: LocalDate.now())
 * @param firstName   user's first name, used to find their guest record;
 *                    pass null or blank to skip the per-user lookup.
 * @param lastName    user's last name
 */
fun computeCheckInStatus(
    reservation: Reservation,
    today: LocalDate = LocalDate.now(),
    firstName: String?,
    lastName: String?
): CheckInStatus {
    // sailDate wins over startDate; a blank or unparseable value yields NotApplicable rather than
    // an error.
    val sailDate = parseSailDate(reservation.sailDate ?: reservation.startDate)
        ?: return CheckInStatus.NotApplicable

    // Embark day itself is not after the sail date, so it falls through to the open window.
    if (today.isAfter(sailDate)) {
        return CheckInStatus.Past
    }

    val windowStart = sailDate.minusDays(CHECKIN_DAYS_PRIOR)
    // Zero or negative means the window is open: for a sail date of June 20, windowStart is May 6,
    // so on May 1 daysUntil is 5, and from May 6 onward it is 0 or less.
    val daysUntil = ChronoUnit.DAYS.between(today, windowStart)
    if (daysUntil > 0) {
        return CheckInStatus.NotYetOpen(daysUntilOpen = daysUntil)
    }

    val guests = reservation.guests ?: emptyList()

    // Find the current user's guest record by first+last name
    val userGuest = if (!firstName.isNullOrBlank() && !lastName.isNullOrBlank()) {
        // Match is case-insensitive on both names and takes the first hit, so duplicate names
        // resolve to the earliest guest.
        guests.find { it.firstName.equals(firstName, ignoreCase = true) && it.lastName.equals(lastName, ignoreCase = true) }
    } else {
        null
    }

    // An empty guest list never counts as all checked in
    val allCheckedIn = if (guests.isEmpty()) false
        else guests.all { it.isCheckedIn }

    val userCheckedIn = userGuest?.isCheckedIn ?: false

    return CheckInStatus.Open(
        allCheckedIn = allCheckedIn,
        userCheckedIn = userCheckedIn,
        userArrivalTime = userGuest?.arrivalTime?.takeIf { it.isNotBlank() }
    )
}

/**
 * Tries compact yyyyMMdd first, then ISO yyyy-MM-dd; anything else returns null.
 */
private fun parseSailDate(sailDate: String?): LocalDate? {
    if (sailDate.isNullOrBlank()) return null
    return try {
        LocalDate.parse(sailDate, sailDateFormatter)
    } catch (e: Exception) {
        // Fallback: default ISO-8601 (yyyy-MM-dd)
        try { LocalDate.parse(sailDate) } catch (_: Exception) { null }
    }
}
