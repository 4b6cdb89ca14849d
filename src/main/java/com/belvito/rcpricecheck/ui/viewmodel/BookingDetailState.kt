/*
 * Holds everything a booking's detail view shows as one value: the reservation, its stored price
 * records, the progress and outcome of an add-on price check, and the state of cabin fare
 * repricing. Every property is a read-only val, so any change means building a new instance, for
 * example with the generated copy.
 */
package com.belvito.rcpricecheck.ui.viewmodel

import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.CabinItinerary
import com.belvito.rcpricecheck.data.api.CabinRoomResult
import com.belvito.rcpricecheck.data.api.CabinUnavailableReason
import com.belvito.rcpricecheck.data.api.ManualPaidFare
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.local.PriceRecord
import com.belvito.rcpricecheck.data.model.DebugPriceItem
import com.belvito.rcpricecheck.data.model.PriceCheckResult

/**
 * No parameter has a default, so every construction passes all of them. Nothing links priceDrops,
 * priceCheckSummary and priceCheckError, so a result and an error can be set together.
 */
data class BookingDetailState(
    val reservationId: String,
    val isRC: Boolean,
    val reservation: Reservation?,
    val priceRecords: List<PriceRecord>,
    val isLoadingRecords: Boolean,
    val isCheckingPrices: Boolean,
    val priceDrops: List<PriceCheckResult>?,
    val debugItems: List<DebugPriceItem>,
    val hintAddOnItems: List<DebugPriceItem>,
    val priceCheckSummary: String?,
    val priceCheckError: String?,
    val priceCheckOrdersFailed: Int,
    val priceCheckItemsFailed: Int,
    val onboardCredit: Double?,
    val cabinFareData: CabinFareData?,
    val cabinFareUnverified: Boolean,
    val manualPaidFare: ManualPaidFare?,
    val chartQuestion: ChartRestartQuestion?,
    val isRepricingCabin: Boolean,
    val cabinRepricingResult: CabinRoomResult?,
    val cabinRepricingNights: Int?,
    val cabinRepricingTimestamp: Long?,
    val cabinIsAvailable: Boolean,
    val cabinUnavailableReason: CabinUnavailableReason?,
    val cabinRepricingError: String?,
    val cabinErrorIsWarning: Boolean,
    val cabinItinerary: CabinItinerary?,
    val fareRefusedSince: Long?,
    val showDebugUI: Boolean,
)
