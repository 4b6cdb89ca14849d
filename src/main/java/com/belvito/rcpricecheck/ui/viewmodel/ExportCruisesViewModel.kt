/*
 * Builds the export screen's state once, at creation: the init block reads cached reservations for
 * RC (true) and then Celebrity (false), and drops linked duplicates wherever that line hides them.
 * It then turns each remaining booking into an ExportCruise, using the per-booking fare,
 * repricing, onboard credit, add-on and itinerary data kept by the repository and credential
 * manager. The list and initial selection are published through one state flow, which the toggle
 * and format setters then update in place.
 */
package com.belvito.rcpricecheck.ui.viewmodel

import android.app.Application
import android.text.format.DateFormat

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.belvito.rcpricecheck.data.api.CabinUnavailableReason
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.api.knownPaidTotal
import com.belvito.rcpricecheck.data.api.matchedTodayTotal
import com.belvito.rcpricecheck.data.api.needsTermsRefetch
import com.belvito.rcpricecheck.data.api.takeIfFresh
import com.belvito.rcpricecheck.data.api.withManualPaidFare
import com.belvito.rcpricecheck.data.export.ExportAddOn
import com.belvito.rcpricecheck.data.export.ExportCruise
import com.belvito.rcpricecheck.data.export.ExportField
import com.belvito.rcpricecheck.data.export.ExportPrice
import com.belvito.rcpricecheck.data.model.computeCheckInStatus
import com.belvito.rcpricecheck.data.repository.RCRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import com.belvito.rcpricecheck.data.local.CredentialManager

/**
 * Backs the export screen: assembles the cruises that may be exported, with
 * their cached prices and add-ons, and holds the selection and field choices.
 */
class ExportCruisesViewModel(
    application: Application,
    handle: SavedStateHandle,
) : AndroidViewModel(application) {

    internal val repository = RCRepository(application)
    /**
     * Read from the saved-state key "preselect"; it is null when the screen was opened without
     * one.
     */
    val preselectKey: String? = handle["preselect"]

    /**
     * Starts loading with no cruises and no selection. The default fields and the system 24-hour
     * setting are set here, and the init load replaces only isLoading, cruises and selectedIds.
     */
    internal val _state = MutableStateFlow(
        ExportState(
            isLoading = true,
            cruises = emptyList(),
            selectedIds = emptySet(),
            fields = ExportField.defaultOn,
            use24Hour = DateFormat.is24HourFormat(application),
        ),
    )
    /**
     * Read-only view for the screen; every write goes through _state.
     */
    val state: StateFlow<ExportState> = _state

    init {
        // Assembles both lines' candidate cruises, then ends loading.
        viewModelScope.launch {
            val credentialBox = repository.credentialManager
            // RC bookings are built first, then Celebrity, so the cruise list and selectedCruises
            // follow that order.
            val cruises = listOf(true, false).flatMap { isRC ->
                visibleBookings(repository.cachedReservations(isRC), isRC, credentialBox)
                    .map { buildExportCruise(it, isRC, credentialBox) }
            }
            // LinkedHashSet keeps list order and collapses any repeated keys.
            val keys = cruises.mapTo(LinkedHashSet()) { it.key }
            // Only a preselect key that matches a loaded cruise narrows the selection to that
            // cruise; a null or unknown key checks every cruise. For example, preselect "X" with
            // keys {A, B} selects {A, B}.
            val selected = preselectKey?.takeIf { it in keys }?.let { setOf(it) } ?: keys
            // copy keeps whatever fields and use24Hour hold at this moment.
            _state.value = _state.value.copy(isLoading = false, cruises = cruises, selectedIds = selected)
        }
    }

    /** Checks or unchecks the cruise with [key]. */
    fun toggleCruise(key: String) = _state.update { s ->
        s.copy(selectedIds = if (key in s.selectedIds) s.selectedIds - key else s.selectedIds + key)
    }

    /** Includes or leaves out [field]. */
    fun toggleField(field: ExportField) = _state.update { s ->
        s.copy(fields = if (field in s.fields) s.fields - field else s.fields + field)
    }

    /**
     * Sets an explicit value rather than toggling, replacing the system default read at
     * construction.
     */
    fun setUse24Hour(use24Hour: Boolean) = _state.update { it.copy(use24Hour = use24Hour) }

    /**
     * The bookings offered for export. When the line hides linked bookings,
     * those the repository classifies as linked duplicates are left out;
     * otherwise every booking is kept.
     */
    fun visibleBookings(originalBookings: List<Reservation>, isRC: Boolean, credentialBox: CredentialManager): List<Reservation> {
        // true means the line's linked bookings are shown, so nothing is filtered.
        val rule = if (isRC) credentialBox.getRCShowLinkedBookings() else credentialBox.getCelebShowLinkedBookings()
        if (rule) return originalBookings
        // The returned collection is matched against reservationId values.
        val excluded = repository.classifyLinkedBookings(originalBookings, isRC)
        return originalBookings.filterNot { it.reservationId in excluded }
    }

    /**
     * Builds one [ExportCruise] from a booking and the cached fare, repricing,
     * add-on and itinerary data for it.
     */
    fun buildExportCruise(item: Reservation, isRC: Boolean, credentialBox: CredentialManager): ExportCruise {
        // Falls back to USD when the booking carries no currency.
        val currency = item.bookingCurrency ?: "USD"
        val cruiseCache = credentialBox.getCabinFareData(item.reservationId)
        // This value, possibly null, is merged into the cached fare both for the cabin type and
        // again for pricing.
        val paidFare = credentialBox.getManualPaidFare(item.reservationId)
        // owner is null when no fare data is cached, so the cabin type falls back to the booking's
        // own type name.
        val owner = cruiseCache?.withManualPaidFare(paidFare)
        // The fare's subtype name, else its type name, else the booking's type name.
        val subtype = owner?.stateroomSubtypeName?.takeIf { it.isNotBlank() }
            ?: owner?.stateroomTypeName?.takeIf { it.isNotBlank() }
            ?: item.stateroomTypeName?.takeIf { it.isNotBlank() }
        // A guarantee cabin is flagged by the fare data or numbered literally GTY.
        val isGuarantee = owner?.isGuarantee == true ||
            item.stateroomNumber.equals("GTY", ignoreCase = true)

        // A guest whose name parts are both null or blank is dropped; a single present part stands
        // alone, e.g. firstName "Ann" with lastName null gives "Ann".
        val guestNames = item.guests
            ?.mapNotNull { g -> listOfNotNull(g.firstName, g.lastName).joinToString(" ").trim().takeIf { it.isNotBlank() } }
            ?: emptyList()
        val checkInStatus = computeCheckInStatus(
            item,
            firstName = credentialBox.getUserFirstName(isRC),
            lastName = credentialBox.getUserLastName(isRC),
        )

        val obc = RCRepository.findCachedOBC(item.reservationId)
        val repricing = credentialBox.getCabinRepricingCache(item.reservationId)
        // One timestamp is used for the freshness check below.
        val now = System.currentTimeMillis()
        val exportPrice = if (cruiseCache != null) {
            val fare = cruiseCache.withManualPaidFare(paidFare)
            // A stale repricing counts as absent, so it yields neither a today total nor an
            // unavailable reason.
            val fresh = repricing.takeIfFresh(now)
            val paidTotal = fare.knownPaidTotal(paidFare)
            // A fresh repricing that found the cabin unavailable explains why.
            val unavailableReason = fresh?.takeIf { !it.isAvailable }
                ?.let { it.unavailableReason ?: CabinUnavailableReason.CATEGORY_SOLD_OUT }
            // When terms must be refetched, both the terms and the today total are withheld.
            val needsTermsRefetch = cruiseCache.needsTermsRefetch(isRC)
            // A today total comes only from a fresh repricing that reports the cabin available
            // while the terms are current.
            val todayTotal = fresh?.takeIf { it.isAvailable && !needsTermsRefetch }
                ?.roomResult
                ?.let { matchedTodayTotal(fare, it) }
            // An ExportPrice is built only when a paid total, a today total or an unavailability
            // is known; otherwise price is null, the same as when no fare is cached.
            if (paidTotal != null || todayTotal != null || unavailableReason != null) {
                // Fare terms are left out while they still have to be fetched again.
                val terms = if (needsTermsRefetch) null else buildList {
                    // Parts are joined with a middle dot, e.g. a refundable, all-included fare
                    // gives "Refundable · All Included".
                    add(if (fare.isRefundable) "Refundable" else "Non-refundable")
                    if (fare.allIncluded) add("All Included")
                    if (fare.gratuitiesPrepaid) add("gratuities prepaid")
                }.joinToString(" \u00b7 ")
                // The third argument is true only when the fare marks its paid fare unavailable
                // and a manual paid fare exists.
                ExportPrice(
                    paidTotal,
                    todayTotal,
                    fare.paidFareUnavailable && paidFare != null,
                    unavailableReason,
                    terms,
                )
            } else {
                null
            }
        } else {
            null
        }

        // Keeps items that have a current price and a positive paid price, then groups them by
        // product code, or by name when the code is null. Each group becomes one add-on whose
        // guestCount is the group size, with its other fields taken from the first item: three
        // matching items give guestCount 3. The sort puts add-ons without a cruise day last, then
        // orders by name.
        val addOns = RCRepository.cachedPriceOutputs[item.reservationId]?.allItems
            ?.filter { it.currentPrice != null && it.paidPrice > 0.0 }
            ?.groupBy { it.productCode ?: it.productName }
            ?.map { (_, g) ->
                val f = g.first()
                // With no schedule, every schedule-derived field below is null.
                val s = f.schedule
                ExportAddOn(
                    name = f.productName,
                    productCode = f.productCode,
                    categoryId = f.prefix,
                    categoryLabel = s?.category,
                    pricePerGuest = f.paidPrice,
                    currentPricePerGuest = f.currentPrice,
                    currency = f.currency,
                    isPerNight = f.isPerNight,
                    guestCount = g.size,
                    dayOfCruise = s?.dayOfCruise,
                    dateTime = s?.dateTime,
                    meetingTime = s?.meetingTime,
                    endDateTime = s?.endDateTime,
                    port = s?.portLocation,
                    durationInMins = s?.durationInMins,
                    activityLevel = s?.activityLevel,
                )
            }
            ?.sortedWith(compareBy({ it.dayOfCruise ?: 9_999 }, { it.name }))
            ?: emptyList()

        // sailDateRaw prefers startDate over sailDate, and the brand name follows isRC alone.
        return ExportCruise(
            reservationId = item.reservationId,
            isRC = isRC,
            shipName = repository.resolveShipName(item.shipCode),
            brandName = if (isRC) "Royal Caribbean" else "Celebrity",
            sailDateRaw = item.startDate ?: item.sailDate,
            nights = item.nights,
            cabinNumber = item.stateroomNumber,
            cabinType = subtype,
            isGuarantee = isGuarantee,
            guestNames = ArrayList(guestNames),
            currency = currency,
            balanceDue = item.balanceDueAmount,
            obc = obc,
            price = exportPrice,
            checkIn = checkInStatus,
            addOns = addOns,
            itinerary = credentialBox.getCabinItineraryCache(item.reservationId)?.itinerary,
        )
    }
}
