/*
 * Recomputes cabin summaries and check-in statuses on the IO dispatcher and writes them to the
 * dashboard state. Cabin summaries are left alone while a price check runs, because runAutoCheck
 * writes its own.
 */
package com.belvito.rcpricecheck.ui.viewmodel

import com.belvito.rcpricecheck.data.api.Reservation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DashboardViewModel.refreshCabinPaidPrices(
    rc: List<Reservation>,
    celeb: List<Reservation>,
) {
    // Read before switching threads, so the choice reflects the state at call time.
    val wasCheckingPrices = _state.value.isCheckingPrices
    val (cabinSummaries, checkInStatuses) = withContext(Dispatchers.IO) {
        Pair(
            if (!wasCheckingPrices) loadCabinSummaries(rc, celeb) else null,
            computeCheckInStatuses(rc, true) + computeCheckInStatuses(celeb, false)
        )
    }
    _state.value = _state.value.copy(
        cabinSummaries = cabinSummaries ?: _state.value.cabinSummaries,
        checkInStatuses = checkInStatuses
    )
}
