/*
 * Holds everything BookingList needs and, when invoked during composition, passes it on unchanged
 * and in the same order, so the list can be drawn from a stored object instead of an inline
 * lambda.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.model.CheckInStatus
import com.belvito.rcpricecheck.ui.viewmodel.CabinDashboardSummary

class BookingListLambda(
    private val items: ArrayList<Reservation>,
    private val resolvedItems: List<Reservation>,
    private val isRC: Boolean,
    private val onBookingClick: (reservation: Reservation, isRC: Boolean) -> Unit,
    private val resolveShipName: (shipCode: String?) -> String,
    private val priceDropCounts: Map<String, Int>,
    private val cabinSummaries: Map<String, CabinDashboardSummary>,
    private val onboardCredits: Map<String, Double>,
    private val checkInStatuses: Map<String, CheckInStatus>,
) {
    @Composable
    operator fun invoke() {
        // Both the raw items and the resolved list are forwarded, and this class makes no choice
        // between them.
        BookingList(
            items,
            resolvedItems,
            isRC,
            onBookingClick,
            resolveShipName,
            priceDropCounts,
            cabinSummaries,
            onboardCredits,
            checkInStatuses
        )
    }
}
