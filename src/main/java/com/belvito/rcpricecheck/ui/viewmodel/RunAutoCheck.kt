package com.belvito.rcpricecheck.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.belvito.rcpricecheck.data.api.Reservation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random

/**
 * Checks each booking one after another and records drop counts only once the loop ends.
 */
internal fun DashboardViewModel.runAutoCheck(
    rcBookings: List<Reservation>,
    celebBookings: List<Reservation>,
) {
    viewModelScope.launch {
        _state.value = _state.value.copy(isCheckingPrices = true, priceCheckStatusNote = null)
        // Copied so counts of bookings not in this run stay as they were.
        val newCounts = _state.value.priceDropCounts.toMutableMap()

        // Collect network retry signals during check.
        // cancel() in finally stops the collector once the check ends or fails.
        val retryJob = launch { handleNetworkRetry() }

        try {
            // RC bookings first, then Celebrity. Short random jitter between requests.
            (rcBookings.map { it to true } + celebBookings.map { it to false }).forEachIndexed { index, (booking, isRC) ->
                if (index > 0) delay(150L + Random.nextLong(0, 50))
                val result = repository.checkPrices(booking, isRC).getOrNull()
                // Counts: null means failed, -1 means no orders, 0 unchanged, above 0 the number
                // of drops.
                newCounts[booking.reservationId] = when {
                    result == null -> null          // check failed
                    result.ordersFound == 0 -> -1  // no orders exist
                    else -> result.drops.size      // 0 = unchanged, >0 = drops
                }
                // A failed cabin sweep doesn't stop the price check
                try {
                    if (repository.sweepCabinPrice(booking, isRC, true) != null) {
                        val updated = withContext(Dispatchers.IO) { fetchCabinUpdate(booking, isRC) }
                        // Merges per cabin right away, so summaries update during the check
                        // instead of at its end.
                        _state.value = _state.value.copy(cabinSummaries = _state.value.cabinSummaries + updated)
                    }
                } catch (e: Throwable) {
                    // ignored
                }
            }
        } finally {
            // Runs on success, failure or cancellation, so the spinner always clears and partial
            // counts are kept.
            retryJob.cancel()
            _state.value = _state.value.copy(
                isCheckingPrices = false,
                priceCheckStatusNote = null,
                priceDropCounts = newCounts
            )
        }
    }
}
