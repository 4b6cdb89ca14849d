/*
 * Wraps a booking click callback with its reservation and flag, so a card can take a click handler
 * that needs no arguments.
 */
package com.belvito.rcpricecheck.ui.screens

import com.belvito.rcpricecheck.data.api.Reservation

class BookingCardClickAction : Function0<Unit> {
    private var onBookingClick: Function2<String, Boolean, Unit>? = null

    private var booking: Reservation? = null

    private var isRC: Boolean = false

    constructor(
        onBookingClick: Function2<String, Boolean, Unit>,
        booking: Reservation,
        isRC: Boolean
    ) {
        this.onBookingClick = onBookingClick
        this.booking = booking
        this.isRC = isRC
    }

    override operator fun invoke() {
        // Passes only the reservation's ID, not the whole reservation, along with the stored flag.
        onBookingClick!!.invoke(booking!!.reservationId, isRC)
    }
}
