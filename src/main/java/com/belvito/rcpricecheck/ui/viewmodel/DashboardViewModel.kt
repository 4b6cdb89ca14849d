package com.belvito.rcpricecheck.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.api.takeIfFresh
import com.belvito.rcpricecheck.data.api.withManualPaidFare
import com.belvito.rcpricecheck.data.api.knownPaidTotal
import com.belvito.rcpricecheck.data.api.needsTermsRefetch
import com.belvito.rcpricecheck.data.api.matchedTodayTotal
import com.belvito.rcpricecheck.data.api.matchedFlashSale
import com.belvito.rcpricecheck.data.model.CheckInStatus
import com.belvito.rcpricecheck.data.model.computeCheckInStatus
import com.belvito.rcpricecheck.data.repository.RCRepository
import com.belvito.rcpricecheck.data.update.UpdateManager
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Holds dashboard state and builds per-booking summaries from stored credentials and fare data; RC
 * and Celebrity bookings are kept apart by the isRC flag.
 */
class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    val repository = RCRepository(application)
    val updateManager = UpdateManager(application)

    val _state = MutableStateFlow(DashboardState())
    val state: StateFlow<DashboardState> = _state

    /**
     * Cached bookings skip the network load; only when both caches are empty are bookings fetched.
     */
    init {
        val cachedRC = RCRepository.cachedRCBookings
        val cachedCeleb = RCRepository.cachedCelebBookings
        if (cachedRC.isEmpty() && cachedCeleb.isEmpty()) {
            loadBookings()
        } else {
            // Render immediately from cache
            viewModelScope.launch { restoreCachedBookings(cachedRC, cachedCeleb) }
        }
        // Runs on every creation, whether bookings came from cache or network.
        viewModelScope.launch { checkAppUpdate() }
    }

    /**
     * Keys results by reservationId, so a duplicate id keeps only the last booking's status.
     */
    fun computeCheckInStatuses(bookings: List<Reservation>, isRC: Boolean): Map<String, CheckInStatus> {
        val cm = repository.credentialManager
        val firstName = cm.getUserFirstName(isRC)
        val lastName = cm.getUserLastName(isRC)
        return bookings.associate { it.reservationId to computeCheckInStatus(it, firstName = firstName, lastName = lastName) }
    }

    fun loadBookings() {
        viewModelScope.launch {
            // RC and Celebrity bookings are fetched in parallel
            val rcResult = async { repository.getRCBookings() }
            val celebResult = async { repository.getCelebrityBookings() }
            showLoadedBookings(rcResult.await(), celebResult.await())
        }
    }

    /**
     * Builds one summary per reservationId; if an id appears in both lists, the Celebrity entry
     * wins because it comes later in the concatenation.
     */
    fun loadCabinSummaries(
        rcBookings: List<Reservation>,
        celebBookings: List<Reservation>,
    ): Map<String, CabinDashboardSummary> {
        val cm = repository.credentialManager
        val now = System.currentTimeMillis()
        // The Boolean pairs each booking with its brand so the terms check can use isRC.
        return (rcBookings.map { it to true } + celebBookings.map { it to false }).associate { (booking, isRC) ->
            val reservationId = booking.reservationId
            val fare = cm.getCabinFareData(booking.reservationId)
            val manualFare = cm.getManualPaidFare(booking.reservationId)
            val repricingCache = cm.getCabinRepricingCache(booking.reservationId)
            val hasItinerary = cm.hasCabinItinerary(booking.reservationId)
            val fareLostAt = cm.getCabinFareLostAt(booking.reservationId)
            val freshCache = repricingCache.takeIfFresh(now)
            val fareWithManual = fare?.withManualPaidFare(manualFare)
            val usesManualFare = fare != null && fare.paidFareUnavailable && manualFare != null
            val paidTotal = fare?.knownPaidTotal(manualFare)
            // No fresh cache is treated as available, so a missing or stale result never marks a
            // cabin unavailable.
            val available = freshCache?.isAvailable ?: true
            // A cached room result only counts while the cabin is still available
            val roomResult = freshCache?.roomResult?.takeIf { available }
            // Fares needing a terms refetch get no today total; refetchPending reports that state
            // instead.
            val needsRefetch = fare != null && fare.needsTermsRefetch(isRC)
            val todayTotal = if (fareWithManual != null && roomResult != null && !needsRefetch) {
                fareWithManual.matchedTodayTotal(roomResult)
            } else {
                null
            }
            val paidUnknown = fare != null && paidTotal == null
            // True only when a today total was attempted with all inputs present and the match
            // still returned null.
            val todayUnmatched = fareWithManual != null && roomResult != null && !needsRefetch && todayTotal == null
            val refetchPending = needsRefetch && roomResult != null
            val checkedAt = freshCache?.timestampMillis
            // A reason is shown only for a fresh cache that reports the cabin unavailable.
            val unavailableReason = freshCache?.takeIf { !available }?.unavailableReason
            // Flash sale is 0.0 whenever no today total matched, so it never shows without a
            // price.
            val flashSale = if (todayTotal != null && fareWithManual != null && roomResult != null) {
                fareWithManual.matchedFlashSale(roomResult)
            } else {
                0.0
            }
            reservationId to CabinDashboardSummary(
                paidTotal,
                todayTotal,
                checkedAt,
                !available,
                unavailableReason,
                usesManualFare,
                paidUnknown,
                hasItinerary,
                todayUnmatched,
                refetchPending,
                fareLostAt,
                flashSale
            )
        }
    }

    /**
     * Clears progress and error along with the update so a later update starts from a blank state.
     */
    fun onDismissUpdate() {
        _state.value = _state.value.copy(
            pendingUpdate = null,
            updateDownloadProgress = null,
            updateDownloadError = null
        )
    }

    fun readDashboardData(rcBookings: List<Reservation>, celebBookings: List<Reservation>): DashboardReads {
        val repository = repository
        val cm = repository.credentialManager
        return DashboardReads(
            loadCabinSummaries(rcBookings, celebBookings),
            cm.getRCShowLinkedBookings(),
            cm.getCelebShowLinkedBookings(),
            repository.classifyLinkedBookings(rcBookings, true),
            repository.classifyLinkedBookings(celebBookings, false),
            computeCheckInStatuses(rcBookings, true) + computeCheckInStatuses(celebBookings, false)
        )
    }

}
