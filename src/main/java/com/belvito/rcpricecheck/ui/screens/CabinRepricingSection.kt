/*
 * Renders a booking's cabin price card in Jetpack Compose. A public wrapper puts a Card around a
 * private content function and hands it every value it needs. All state comes in as parameters and
 * all actions go out through callbacks, so the only local state is the itinerary's expanded flag.
 * A null reservation reduces everything below the header to a loading message. Otherwise the fare
 * data, the manual fare and the latest room result decide which disclaimers, notices, result card,
 * manual entry form and history chart appear, with knownPaidTotal on the cabin fare deciding
 * whether a paid total is known.
 */
package com.belvito.rcpricecheck.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KingBed
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.CabinItinerary
import com.belvito.rcpricecheck.data.api.CabinRoomResult
import com.belvito.rcpricecheck.data.api.CabinUnavailableReason
import com.belvito.rcpricecheck.data.api.ManualPaidFare
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.api.knownPaidTotal

/**
 * Lays out the card body as a padded column with 12 dp gaps, where the header always shows and
 * every later section is gated on its own condition, in screen order. As a ColumnScope extension
 * it can only be called from inside a column, and it still opens its own Column for padding and
 * spacing.
 */
@Composable
private fun ColumnScope.CabinRepricingContent(
    reservation: Reservation?,
    cabinFare: CabinFareData?,
    manualFare: ManualPaidFare?,
    isRoyalCaribbean: Boolean,
    fareUnverified: Boolean,
    priceHistory: List<PriceHistoryPoint>,
    showAllIncludedHint: Boolean,
    onPaidFareChanged: ((Double, Boolean, Boolean, Boolean) -> Unit)?,
    roomResult: CabinRoomResult?,
    isLoading: Boolean,
    onCheck: () -> Unit,
    errorMessage: String?,
    isAvailable: Boolean,
    checkedAt: Long?,
    soldOutReason: CabinUnavailableReason?,
    nights: Int?,
    currency: String?,
    itinerary: CabinItinerary?,
    onRemoveFare: () -> Unit,
    refusedTime: Long?,
    onSummaryClick: () -> Unit,
    showWarning: Boolean,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.KingBed, null, Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(8.dp))
            // The weight takes the space left in the row, which pushes the refusal tag or fare
            // badge to the right edge.
            Text("Cabin Price", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)

            // Fare type badge; when a fare was refused a refusal tag is shown instead.
            if (refusedTime != null) {
                // The brand name depends only on isRoyalCaribbean: true shows Royal Caribbean and
                // false shows Celebrity, the same choice made for the group booking disclaimer.
                FareRefusedTag(
                    brandName = if (isRoyalCaribbean) "Royal Caribbean" else "Celebrity",
                    refusedTime = refusedTime,
                )
            } else {
                // The badge is shown only for a verified fare whose paid fare is available.
                val badgeData = cabinFare?.takeIf { !it.paidFareUnavailable && !fareUnverified }
                badgeData?.let { data ->
                    val label = if (data.allIncluded) "All Included" else "Base"
                    // For example, allIncluded true with isRefundable true gives "All Included ·
                    // Refundable", while both false gives "Base".
                    SectionPill(if (data.isRefundable) "$label · Refundable" else label)
                }
            }
        }

        // Until the booking loads, only the header and this message render, so the check button is
        // not offered yet.
        if (reservation == null) {
            Text(
                "Bookings are still loading — please wait a moment and try again.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            val paidFareUnavailable = cabinFare?.paidFareUnavailable == true
            val manualPaidTotal = manualFare
            // hasKnownFare is false whenever there is no scraped cabin fare, even if a manual fare
            // exists, because knownPaidTotal is only called on a non-null cabinFare.
            val hasKnownFare = cabinFare?.let { it.knownPaidTotal(manualPaidTotal) } != null

            // Guarantee explanation
            if (cabinFare?.isGuarantee == true) {
                GuaranteeBookingDisclaimer(cabinFare.stateroomTypeName, cabinFare.stateroomSubtypeName)
            }

            // The paid fare isn't available for this booking: show the group booking disclaimer.
            if (paidFareUnavailable) {
                val brand = if (isRoyalCaribbean) "Royal Caribbean" else "Celebrity"
                GroupBookingDisclaimer(
                    brandName = brand,
                    stateroomTypeName = cabinFare?.stateroomTypeName,
                    stateroomSubtypeName = cabinFare?.stateroomSubtypeName,
                )
            }

            // Paid fare summary
            if (hasKnownFare && cabinFare != null) {
                // isEditing follows the loading flag, and tapping the summary calls
                // onSummaryClick.
                CabinPaidSummary(
                    data = cabinFare,
                    currency = currency,
                    isEditing = isLoading,
                    onStartEdit = onSummaryClick,
                )
            }

            // Verification notice before the check button
            if (fareUnverified) {
                // hasServerHistory uses the same two-point threshold as the fare history chart at
                // the end of the card.
                FareTypeUnverifiedNotice(
                    hasManualFare = hasKnownFare,
                    hasServerHistory = priceHistory.size >= 2,
                )
            }
            if (showAllIncludedHint && manualFare != null) {
                // Confirming the hint passes the current manual fare back unchanged. If
                // onPaidFareChanged is null, confirming does nothing.
                AllIncludedHintNotice(onConfirm = {
                    onPaidFareChanged?.invoke(manualFare.cruiseFare, manualFare.isRefundable, manualFare.gratuitiesPrepaid, manualFare.allIncluded)
                })
            }

            // This only records whether a room result exists; it goes to the button content
            // together with the fare and the loading flag.
            val hasPaidFare = roomResult != null
            // Disabled while isLoading is true, so taps are ignored until the running check
            // finishes.
            Button(
                onClick = onCheck,
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading,
            ) {
                CabinButtonContent(cabinFare, isLoading, hasPaidFare)
            }

            // Shown only before any fare has been fetched: there is no cabin fare, no check is
            // running and no error is set.
            if (cabinFare == null && !isLoading && errorMessage == null) {
                Text(
                    "First check may take 15–30 seconds while we look up your booking. Subsequent checks will be faster.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // showWarning picks the style: either an amber warning icon beside plain text, or the
            // message prefixed with "Error: " in the theme's error color.
            errorMessage?.let {
                if (showWarning) {
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Icon(Icons.Default.Warning, null, Modifier.size(18.dp), tint = Color(0xFFB58105))
                        Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                } else {
                    Text("Error: $it", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }

            // Sold-out notice
            if (!isAvailable && checkedAt != null) CabinSoldOutNotice(checkedAt, soldOutReason)

            // Live result card: uncompared while the fare is unverified, compared against a
            // known paid fare, otherwise the current price only.
            if (isAvailable && roomResult != null && cabinFare != null) {
                // Order matters, so an unverified fare always gets the uncompared card even when a
                // paid total is known. For example, fareUnverified false with hasKnownFare true
                // gives the comparison card, and both false gives the current-price card.
                when {
                    fareUnverified -> CabinFaresUncompared(roomResult, nights, checkedAt, currency)
                    hasKnownFare -> CabinComparisonResult(cabinFare, roomResult, nights, checkedAt, currency)
                    else -> CabinCurrentOnly(cabinFare, roomResult, nights, checkedAt, currency)
                }
            }

            // Itinerary — collapsed by default.
            val hasItinerary = itinerary?.chapters?.isNotEmpty() == true
            // The itinerary != null test lets the compiler smart-cast for ItinerarySection, since
            // hasItinerary alone already implies it.
            if (itinerary != null && hasItinerary) {
                // remember sits inside the if, so the expanded flag is dropped when this block
                // leaves the composition and starts collapsed again when it returns.
                var showItinerary by remember { mutableStateOf(false) }
                TextButton(onClick = { showItinerary = !showItinerary }) { Text("Itinerary") }
                if (showItinerary) ItinerarySection(itinerary)
            }

            if (paidFareUnavailable) {
                // Uses the same paidFareUnavailable test as the group booking disclaimer above, so
                // the two always appear together. The scraped flags become false when cabinFare is
                // null, and Celebrity bookings get single selection.
                ManualPaidFareEntry(
                    manualFare = manualFare,
                    currency = currency,
                    singleSelectForCelebrity = !isRoyalCaribbean,
                    scrapedIsAllIncluded = cabinFare?.allIncluded == true,
                    scrapedIsRefundable = cabinFare?.isRefundable == true,
                    onPaidFareChanged = onPaidFareChanged,
                    onRemoveFare = onRemoveFare,
                )
            }

            // Fare history chart, hidden while the fare type is unverified.
            if (priceHistory.size >= 2 && !fareUnverified) {
                HorizontalDivider()
                Text("Fare history", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                // currentTotal is null when no paid total is known, and the chart receives it
                // alongside the history points.
                val currentTotal = cabinFare?.let { it.knownPaidTotal(manualFare) }
                PriceHistoryChart(priceHistory, currentTotal, currency, null)
            }
        }
    }
}

/** The booking's cabin price card: paid fare, today's fare, notices, itinerary and fare history. */
@Composable
fun CabinRepricingSection(
    reservation: Reservation?,
    isNextGuestRc: Boolean,
    cabinFare: CabinFareData?,
    allIncludedUnverified: Boolean,
    manualPaidFare: ManualPaidFare?,
    isRepricingCabin: Boolean,
    fareResult: CabinRoomResult?,
    repricingNights: Int?,
    repricingTs: Long?,
    available: Boolean,
    unavailReason: CabinUnavailableReason?,
    error: String?,
    isWarning: Boolean,
    itinerary: CabinItinerary?,
    refusedSince: Long?,
    paidFareMissing: Boolean,
    onReprice: () -> Unit,
    onRepriceVariants: () -> Unit,
    onEnterPaidFare: (Double, Boolean, Boolean, Boolean) -> Unit,
    onClearManualFare: () -> Unit,
    categories: List<PriceHistoryPoint>,
) {
    Card(Modifier.fillMaxWidth()) {
        // Arguments are positional, so their order must match CabinRepricingContent's parameter
        // list exactly. For example, isNextGuestRc becomes isRoyalCaribbean, paidFareMissing
        // becomes showAllIncludedHint, isRepricingCabin becomes isLoading and onRepriceVariants
        // becomes onSummaryClick. Currency falls back to "USD" when the reservation or its booking
        // currency is null.
        CabinRepricingContent(
            reservation, cabinFare, manualPaidFare, isNextGuestRc, allIncludedUnverified, categories, paidFareMissing,
            onEnterPaidFare, fareResult, isRepricingCabin, onReprice, error, available, repricingTs, unavailReason,
            repricingNights, reservation?.bookingCurrency ?: "USD", itinerary, onClearManualFare, refusedSince,
            onRepriceVariants, isWarning,
        )
    }
}
