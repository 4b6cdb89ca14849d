package com.belvito.rcpricecheck.ui.screens

import androidx.compose.runtime.Composable
import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.CabinItinerary
import com.belvito.rcpricecheck.data.api.CabinRoomResult
import com.belvito.rcpricecheck.data.api.CabinUnavailableReason
import com.belvito.rcpricecheck.data.api.ManualPaidFare
import com.belvito.rcpricecheck.data.api.Reservation

/** Shows [CabinRepricingSection] with all of its arguments passed through unchanged. */
fun cabinRepricingSectionContent(
    reservation: Reservation,
    reservationFlag: Boolean,
    fareData: CabinFareData?,
    fareDataFlag: Boolean,
    manualPaidFare: ManualPaidFare?,
    manualFareFlag: Boolean,
    roomResult: CabinRoomResult?,
    cabinCount: Int?,
    fareTimestamp: Long?,
    roomFlag: Boolean,
    unavailableReason: CabinUnavailableReason?,
    message: String?,
    messageFlag: Boolean,
    itinerary: CabinItinerary?,
    itineraryTimestamp: Long?,
    itineraryFlag: Boolean,
    onFareAction: () -> Unit,
    onRoomAction: () -> Unit,
    onManualFareSave: (Any?, Any?, Any?, Any?) -> Unit,
    onItineraryAction: () -> Unit,
    items: List<PriceHistoryPoint>,
): @Composable () -> Unit = {
    CabinRepricingSection(
        reservation, reservationFlag, fareData, fareDataFlag, manualPaidFare, manualFareFlag, roomResult,
        cabinCount, fareTimestamp, roomFlag, unavailableReason, message, messageFlag, itinerary,
        itineraryTimestamp, itineraryFlag, onFareAction, onRoomAction, onManualFareSave, onItineraryAction, items
    )
}
