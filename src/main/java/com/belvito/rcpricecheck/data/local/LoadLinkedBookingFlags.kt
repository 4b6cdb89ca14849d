/*
 * Reads the RC and Celeb linked-bookings settings from the credential manager, and either value
 * may be null.
 */
package com.belvito.rcpricecheck.data.local

import com.belvito.rcpricecheck.ui.viewmodel.DashboardViewModel

internal suspend fun DashboardViewModel.loadLinkedBookingFlags(): Pair<Boolean?, Boolean?> {
    val cm = repository.credentialManager
    val rcLinked = cm.getRCShowLinkedBookings()
    val celebLinked = cm.getCelebShowLinkedBookings()
    return rcLinked to celebLinked
}
