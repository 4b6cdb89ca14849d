package com.belvito.rcpricecheck.data.model

/**
 * Represents the check-in window state for a reservation.
 *
 * The check-in window opens [CHECKIN_DAYS_PRIOR] days before the sail date.
 */
sealed class CheckInStatus {

    /** Sail date hasn't entered the check-in window yet. */
    data class NotYetOpen(val daysUntilOpen: Long) : CheckInStatus()

    /** Sail date has passed. */
    object Past : CheckInStatus()

    /** Inside the check-in window (or on embark day). */
    data class Open(
        val allCheckedIn: Boolean,
        val userCheckedIn: Boolean,
        val userArrivalTime: String?
    ) : CheckInStatus()

    /** No parseable sail date available. */
    object NotApplicable : CheckInStatus()
}
