/*
 * Fills the booking detail view model's state for one reservation from repository caches, then
 * starts a fresh record load. When invoked as a suspend function, it compares the requested
 * reservation with the one already in state. It then copies any cached booking and price-check
 * output into state, marks records as loading, and launches loadRecords on the view model's own
 * scope.
 */
package com.belvito.rcpricecheck.ui.viewmodel

import com.belvito.rcpricecheck.data.model.PriceCheckOutput
import com.belvito.rcpricecheck.data.repository.RCRepository
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoadBookingDetail(
    private val model: BookingDetailViewModel,
    private val reservationId: String,
    private val isRC: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val cachedStatus = model._state.value
        // The work runs only when switching to another reservation or while a load is still
        // flagged, so an already loaded, unchanged reservation leaves state untouched.
        val shouldLoadFromCache = cachedStatus.reservationId != reservationId || cachedStatus.isLoadingRecords
        if (shouldLoadFromCache) {
            // second is true when the reservation was found among the RC bookings
            val cachedRes = RCRepository.cachedRCBookings.find { it.reservationId == reservationId }
                ?.let { it to true }
                ?: RCRepository.cachedCelebBookings.find { it.reservationId == reservationId }
                    ?.let { it to false }
            val priceOutput: PriceCheckOutput? = RCRepository.cachedPriceOutputs[reservationId]
            val currentState = model._state.value
            // Cached data is shown at once. Fields missing from the cache reset to null, empty or
            // 0 so the previous reservation's data does not linger. isRC comes from the caller, not
            // from which cache list matched.
            model._state.value = currentState.copy(
                reservationId = reservationId,
                isRC = isRC,
                reservation = cachedRes?.first,
                isLoadingRecords = true,
                priceDrops = priceOutput?.drops,
                hintAddOnItems = priceOutput?.allItems ?: emptyList(),
                debugItems = priceOutput?.allItems ?: emptyList(),
                priceCheckSummary = priceOutput?.let {
                    // For example, 1 order found with 1 owned, 0 for me and 3 items gives "1 order
                    // (1 mine, 0 others booked for me)  •  3 items examined".
                    val countOfOrders = it.ordersFound
                    val countOfItems = it.allItems.size
                    val itemsPlural = if (countOfItems == 1) "" else "s"
                    "${countOfOrders} order${if (countOfOrders == 1) "" else "s"} (${it.ordersOwned} mine, ${it.ordersForMe} others booked for me)  •  $countOfItems item$itemsPlural examined"
                },
                priceCheckError = null,
                priceCheckOrdersFailed = priceOutput?.ordersFailed ?: 0,
                priceCheckItemsFailed = priceOutput?.itemsFailed ?: 0
            )
            // This is launched on the view model's scope rather than awaited, so invoke returns
            // before loadRecords finishes.
            model.viewModelScope.launch {
                model.loadRecords(reservationId)
            }
        }
    }

}
