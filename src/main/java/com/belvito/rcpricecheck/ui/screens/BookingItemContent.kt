package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.model.CheckInStatus
import com.belvito.rcpricecheck.ui.viewmodel.CabinDashboardSummary

// Content of one booking card in the lazy booking list.
class BookingItemContent : Function4<LazyItemScopeImpl, Int, ComposerImpl, Int, Unit> {
    private var kind: Byte = 0

    private var items: List<Reservation>? = null

    private var resolveShipName: Function1<String, String>? = null

    private var priceDropCounts: Map<String, Int>? = null

    private var cabinSummaries: Map<String, CabinDashboardSummary>? = null

    private var onboardCredits: Map<String, Double>? = null

    private var checkInStatuses: Map<String, CheckInStatus>? = null

    private var isRC: Boolean = false

    private var onBookingClick: Function2<String, Boolean, Unit>? = null

    constructor(
        items: List<Reservation>,
        resolveShipName: Function1<String, String>,
        priceDropCounts: Map<String, Int>,
        cabinSummaries: Map<String, CabinDashboardSummary>,
        onboardCredits: Map<String, Double>,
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

    /**
     * Builds one booking card for the item at index, reading its per-reservation data from the
     * captured maps.
     */
    override operator fun invoke(scope: LazyItemScopeImpl, index: Int, composer: ComposerImpl, changed: Int) {
        var dirty = changed
        // When the caller has no change information for scope, compare it now: 4 means changed, 2
        // means same.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        // Same check for index, using bits 4 and 5: 32 means changed, 16 means same.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only when both scope and index are known unchanged (0x92) and bit 0 is clear.
        if (composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
            // Throws on an index past the list end; the list and index must stay in step.
            val booking = items!![index]
            // Separate group keys per kind keep the slot tables of the two list variants from
            // being mixed up.
            composer.startReplaceGroup(if (kind.toInt() == 0) -1433960055 else -774925385)
            val shipName = resolveShipName!!.invoke(booking.shipCode)
            // Any of these lookups gives null when the reservation has no entry, and BookingCard
            // receives that null.
            val priceDrops = priceDropCounts!![booking.reservationId]
            val summary = cabinSummaries!![booking.reservationId]
            val credit = onboardCredits!![booking.reservationId]
            val status = checkInStatuses!![booking.reservationId]
            // Non-short-circuit or: every changed call must run to keep the composer's slot reads
            // in order.
            val invalid = composer.changed(onBookingClick) or composer.changedInstance(booking) or
                composer.changed(isRC)
            var remembered = composer.rememberedValue()
            // Rebuilds the click action on first composition or when the callback, booking or isRC
            // changes, so a card never reports stale data.
            if (invalid || remembered === Composer.Companion.Empty) {
                remembered = BookingCardClickAction(onBookingClick!!, booking, isRC)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as Function0<Unit>
            BookingCard(booking, shipName, priceDrops, summary, credit, status, isRC, onClick, composer, 0)
            // Ends the replace group started above; it must pair with startReplaceGroup on every
            // executed path.
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
