/*
 * Lays out the booking detail body and feeds its cabin section. BookingDetailContent hosts a lazy
 * column filled by bookingDetailItems. BookingDetailCabinSection reads the current
 * BookingDetailState from the shared MutableState and works out whether to flag a missing paid
 * fare. It then hands those fields and view model callbacks to CabinRepricingSection. Each read of
 * state.value subscribes the composable, so replacing the state recomposes it.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belvito.rcpricecheck.data.api.ManualPaidFare
import com.belvito.rcpricecheck.data.repository.RCRepository
import com.belvito.rcpricecheck.ui.viewmodel.BookingDetailState
import com.belvito.rcpricecheck.ui.viewmodel.BookingDetailViewModel

/** Scaffold body: the booking's sections in a padded, evenly spaced lazy column. */
@Composable
internal fun BookingDetailContent(
    innerPadding: PaddingValues,
    state: MutableState<BookingDetailState>,
    isNextGuestRc: Boolean,
    viewModel: BookingDetailViewModel,
    categories: Map<String, List<PriceHistoryPoint>>,
) {
    // fillMaxSize before padding(innerPadding) keeps the list inside the scaffold's bars.
    // contentPadding then insets the items within the scrolling area.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(innerPadding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        bookingDetailItems(state, isNextGuestRc, viewModel, categories)
    }
}

/**
 * Each field is read from the same state.value snapshot. cabinFareData and manualPaidFare are read
 * twice under two names, and both names hold the same value.
 */
@Composable
internal fun BookingDetailCabinSection(
    state: MutableState<BookingDetailState>,
    isNextGuestRc: Boolean,
    viewModel: BookingDetailViewModel,
    categories: Map<String, List<PriceHistoryPoint>>,
) {
    val res = state.value.reservation
    val cabinFare = state.value.cabinFareData
    val allIncludedUnverified = state.value.cabinFareUnverified
    val manualPaidFare = state.value.manualPaidFare
    val isRepricingCabin = state.value.isRepricingCabin
    val fareResult = state.value.cabinRepricingResult
    val repricingNights = state.value.cabinRepricingNights
    val repricingTs = state.value.cabinRepricingTimestamp
    val available = state.value.cabinIsAvailable
    val unavailReason = state.value.cabinUnavailableReason
    val error = state.value.cabinRepricingError
    val isWarning = state.value.cabinErrorIsWarning
    val itinerary = state.value.cabinItinerary
    val refusedSince = state.value.fareRefusedSince
    val cabinData = state.value.cabinFareData
    val manual = state.value.manualPaidFare
    // The flag is never set for the next guest RC case. For example, with isNextGuestRc false,
    // paidFareUnavailable true, a manual fare with allIncluded false, and add-ons judged
    // all-included, paidFareMissing becomes true.
    val addOns = state.value.hintAddOnItems
    // Set only when the paid fare is unavailable, the manual fare is not all-included,
    // and the add-on items indicate that it is.
    val paidFareMissing = !isNextGuestRc && cabinData != null &&
        cabinData.paidFareUnavailable &&
        manual != null && !manual.allIncluded &&
        RCRepository.allIncludedFromAddOns(addOns)
    // onEnterPaidFare packs its four values into a ManualPaidFare, while onClearManualFare stores
    // null. Cabin price history comes from the "__cabin__" key of categories, or an empty list
    // when that key is absent.
    CabinRepricingSection(
        reservation = res,
        isNextGuestRc = isNextGuestRc,
        cabinFare = cabinFare,
        allIncludedUnverified = allIncludedUnverified,
        manualPaidFare = manualPaidFare,
        isRepricingCabin = isRepricingCabin,
        fareResult = fareResult,
        repricingNights = repricingNights,
        repricingTs = repricingTs,
        available = available,
        unavailReason = unavailReason,
        error = error,
        isWarning = isWarning,
        itinerary = itinerary,
        refusedSince = refusedSince,
        paidFareMissing = paidFareMissing,
        onReprice = { viewModel.repriceCabin(false) },
        onRepriceVariants = { viewModel.repriceCabin(true) },
        onEnterPaidFare = { amount, refundable, gratuities, allIncluded -> viewModel.storeManualFare(ManualPaidFare(amount, refundable, gratuities, allIncluded)) },
        onClearManualFare = { viewModel.storeManualFare(null) },
        categories = categories["__cabin__"] ?: emptyList(),
    )
}
