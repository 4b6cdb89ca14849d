/*
 * Fetches one booking's onboard credit while holding a permit from the caller's semaphore; a
 * failed fetch gives null.
 */
package com.belvito.rcpricecheck.ui.viewmodel

import com.belvito.rcpricecheck.data.api.Reservation
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun DashboardViewModel.onboardCreditUpdate(
    gate: Semaphore,
    booking: Reservation,
    isRC: Boolean,
): Pair<String, Any?>? =
    gate.withPermit {
        val credit = repository.getOnboardCredit(booking, isRC)
        if (credit.isSuccess) booking.reservationId to credit.getOrNull() else null
    }
