/*
 * Renders the booking card at one index of a lazy list. It looks up the reservation and resolves
 * its ship name. It reads the price-drop count, cabin summary, onboard credit and check-in status
 * from maps keyed by reservation ID. It then hands all of this to BookingCard, together with a
 * remembered click action.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.model.CheckInStatus
import com.belvito.rcpricecheck.ui.viewmodel.CabinDashboardSummary

// Content of one booking card in the lazy booking list.
class BookingItemContent {
    private var kind: Byte = 0

    private var items: List<Reservation>? = null

    private var resolveShipName: Function1<String?, String>? = null

    /**
     * All four maps below are looked up by reservationId, and a missing entry yields null, which
     * is passed on to BookingCard as is.
     */
    private var priceDropCounts: Map<String, Int?>? = null

    private var cabinSummaries: Map<String, CabinDashboardSummary>? = null

    private var onboardCredits: Map<String, Double?>? = null

    private var checkInStatuses: Map<String, CheckInStatus>? = null

    private var isRC: Boolean = false

    private var onBookingClick: Function2<String, Boolean, Unit>? = null

    constructor(
        items: List<Reservation>,
        resolveShipName: Function1<String?, String>,
        priceDropCounts: Map<String, Int?>,
        cabinSummaries: Map<String, CabinDashboardSummary>,
        onboardCredits: Map<String, Double?>,
        checkInStatuses: Map<String, CheckInStatus>,
        isRC: Boolean,
        onBookingClick: Function2<String, Boolean, Unit>,
        kind: Byte
    ) {
        this.kind = kind
        this.items = items
        this.resolveShipName = resolveShipName
        this.priceDropCounts = priceDropCounts
        this.cabinSummaries = cabinSummaries
        this.onboardCredits = onboardCredits
        this.checkInStatuses = checkInStatuses
        this.isRC = isRC
        this.onBookingClick = onBookingClick
    }

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            // The index must lie within items, or this lookup throws.
            val booking = items!![index]
            // shipCode may be null, and the resolver must still return a name.
            val shipName = resolveShipName!!.invoke(booking.shipCode)
            val priceDrops = priceDropCounts!![booking.reservationId]
            val summary = cabinSummaries!![booking.reservationId]
            val credit = onboardCredits!![booking.reservationId]
            val status = checkInStatuses!![booking.reservationId]
            // A new click action is built only when the callback, booking or flag changes, so
            // recompositions keep handing BookingCard the same instance.
            val onClick = remember(onBookingClick, booking, isRC) {
                BookingCardClickAction(onBookingClick!!, booking, isRC)
            }
            BookingCard(booking, shipName, priceDrops, summary, credit, status, isRC, onClick)
    }
}
