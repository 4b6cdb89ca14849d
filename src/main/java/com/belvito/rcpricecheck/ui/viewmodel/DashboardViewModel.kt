/*
 * Holds the whole dashboard UI state in one state flow, filled from bookings fetched in parallel
 * or taken from the repository's cache. Each set of bookings goes through readDashboardData on the
 * IO dispatcher to build cabin summaries, linked-booking sets and check-in statuses. showBookings
 * writes these, then fetches ship names and onboard credit, at most three credit requests at a
 * time. A fresh load may start the automatic price check. The update methods drive the offer,
 * download and skipping of a release through the update manager.
 */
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
import com.belvito.rcpricecheck.data.repository.NetworkRetryEvent
import com.belvito.rcpricecheck.data.repository.NetworkRetryReason
import com.belvito.rcpricecheck.data.repository.NoSavedLoginException
import com.belvito.rcpricecheck.data.update.UpdateManager
import com.belvito.rcpricecheck.util.friendlyErrorMessage
import com.belvito.rcpricecheck.util.isVpnActive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    val repository = RCRepository(application)
    val updateManager = UpdateManager(application)

    /**
     * Public so the extension functions in this package can write it; writes copy the current
     * value, so fields set elsewhere are kept.
     */
    val _state = MutableStateFlow(DashboardState())
    val state: StateFlow<DashboardState> = _state

    /**
     * Bookings cached in RCRepository are shown without a network load or price check; a full load
     * runs only when both lists are empty. The update check starts in either case.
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
        viewModelScope.launch { checkAppUpdate() }
    }

    /**
     * Reads the user's name once per call and keys each status by reservation id; if an id
     * repeats, the later booking wins.
     */
    fun computeCheckInStatuses(bookings: List<Reservation>, isRC: Boolean): Map<String, CheckInStatus> {
        val cm = repository.credentialManager
        val firstName = cm.getUserFirstName(isRC)
        val lastName = cm.getUserLastName(isRC)
        return bookings.associate { it.reservationId to computeCheckInStatus(it, firstName = firstName, lastName = lastName) }
    }

    fun loadBookings() {
        // Set before launching, so refreshCheckInStatuses sees isLoading and skips while this load
        // is under way.
        _state.value = _state.value.copy(isLoading = true)
        viewModelScope.launch {
            // RC and Celebrity bookings are fetched in parallel
            val rcResult = async { repository.getRCBookings() }
            val celebResult = async { repository.getCelebrityBookings() }
            // Both values are Results, so a failure on one line still lets the other line's
            // bookings be shown.
            showLoadedBookings(rcResult.await(), celebResult.await())
        }
    }

    fun loadCabinSummaries(
        rcBookings: List<Reservation>,
        celebBookings: List<Reservation>,
    ): Map<String, CabinDashboardSummary> {
        val cm = repository.credentialManager
        // One timestamp for the whole pass, so every booking's cache freshness is judged against
        // the same moment.
        val now = System.currentTimeMillis()
        // Pairs each booking with its line, RC first; the map is keyed by reservation id, so a
        // Celebrity booking with the same id replaces the RC one.
        return (rcBookings.map { it to true } + celebBookings.map { it to false }).associate { (booking, isRC) ->
            val reservationId = booking.reservationId
            val fare = cm.getCabinFareData(booking.reservationId)
            val manualFare = cm.getManualPaidFare(booking.reservationId)
            val repricingCache = cm.getCabinRepricingCache(booking.reservationId)
            val hasItinerary = cm.hasCabinItinerary(booking.reservationId)
            val fareLostAt = cm.getCabinFareLostAt(booking.reservationId)
            val freshCache = repricingCache.takeIfFresh(now)
            val fareWithManual = fare?.withManualPaidFare(manualFare)
            // The manual fare counts only when a fare is stored, that fare reports the paid fare
            // as unavailable, and a manual value was saved.
            val usesManualFare = fare != null && fare.paidFareUnavailable && manualFare != null
            val paidTotal = fare?.knownPaidTotal(manualFare)
            // A missing or stale repricing cache counts as available, so only a fresh check can
            // mark a cabin unavailable.
            val available = freshCache?.isAvailable ?: true
            // A cached room result only counts while the cabin is still available
            val roomResult = freshCache?.roomResult?.takeIf { available }
            val needsRefetch = fare != null && fare.needsTermsRefetch(isRC)
            // Today's total is matched only with a stored fare, a usable room result and terms
            // that need no refetch; otherwise it stays null.
            val todayTotal = if (fareWithManual != null && roomResult != null && !needsRefetch) {
                matchedTodayTotal(fareWithManual, roomResult)
            } else {
                null
            }
            // True when a fare is stored but no paid total can be known from it, even with a
            // manual fare.
            val paidUnknown = fare != null && paidTotal == null
            val todayUnmatched = fareWithManual != null && roomResult != null && !needsRefetch && todayTotal == null
            val refetchPending = needsRefetch && roomResult != null
            val checkedAt = freshCache?.timestampMillis
            val unavailableReason = freshCache?.takeIf { !available }?.unavailableReason
            // The flash sale is matched only when a today total exists, and is 0.0 otherwise.
            val flashSale = if (todayTotal != null && fareWithManual != null && roomResult != null) {
                matchedFlashSale(fareWithManual, roomResult)
            } else {
                0.0
            }
            // Arguments are positional, so their order must follow the CabinDashboardSummary
            // constructor.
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

    fun onDismissUpdate() {
        // Clears progress and error along with the offer, so a later offer starts without stale
        // download state.
        _state.value = _state.value.copy(
            updateInfo = null,
            updateDownloadProgress = null,
            updateError = null
        )
    }

    /**
     * Reads stored data through the credential manager and is called on the IO dispatcher by both
     * callers. The LinkedHashMap copies keep RC entries before Celebrity ones.
     */
    fun readDashboardData(rcBookings: List<Reservation>, celebBookings: List<Reservation>): DashboardReads {
        val cm = repository.credentialManager
        return DashboardReads(
            LinkedHashMap(loadCabinSummaries(rcBookings, celebBookings)),
            cm.getRCShowLinkedBookings(),
            cm.getCelebShowLinkedBookings(),
            repository.classifyLinkedBookings(rcBookings, true),
            repository.classifyLinkedBookings(celebBookings, false),
            LinkedHashMap(computeCheckInStatuses(rcBookings, true) + computeCheckInStatuses(celebBookings, false))
        )
    }

    /**
     * Shows a fresh load: the bookings and what the dashboard reads for them, then ship names and
     * onboard credit, then the price check of each line whose auto-check is on.
     */
    suspend fun showLoadedBookings(rcResult: Result<List<Reservation>>, celebResult: Result<List<Reservation>>) {
        val cm = repository.credentialManager
        val rc = rcResult.getOrDefault(emptyList())
        val celeb = celebResult.getOrDefault(emptyList())
        val load = withContext(Dispatchers.IO) {
            // A line with no saved login is simply not used; any other failure is reported.
            val failure = listOf("Royal Caribbean" to rcResult, "Celebrity" to celebResult)
                .firstOrNull { (_, result) -> result.isFailure && result.exceptionOrNull() !is NoSavedLoginException }
            LoadResult(
                failure?.let { (line, result) -> friendlyErrorMessage(line, result.exceptionOrNull(), isVpnActive(getApplication())) },
                readDashboardData(rc, celeb),
                cm.isAutoCheckEnabled && rc.isNotEmpty(),
                cm.celebAutoCheck && celeb.isNotEmpty(),
            )
        }
        showBookings(rc, celeb, load)
        if (load.autoCheckRC || load.autoCheckCeleb) {
            // A line that is not checked is passed as an empty list, so runAutoCheck sends it no
            // requests.
            runAutoCheck(if (load.autoCheckRC) rc else emptyList(), if (load.autoCheckCeleb) celeb else emptyList())
        }
    }

    /** Shows the bookings kept from an earlier load, without checking prices. */
    suspend fun restoreCachedBookings(rc: List<Reservation>, celeb: List<Reservation>) {
        val reads = withContext(Dispatchers.IO) { readDashboardData(rc, celeb) }
        // No error and no auto-check, so restoring from the cache never starts price requests.
        showBookings(rc, celeb, LoadResult(null, reads, false, false))
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun showBookings(rc: List<Reservation>, celeb: List<Reservation>, load: LoadResult) {
        val reads = load.reads
        _state.value = _state.value.copy(
            isLoading = false,
            rcBookings = rc,
            celebBookings = celeb,
            error = load.error,
            cabinSummaries = reads.cabinSummaries as Map<String, CabinDashboardSummary>,
            rcShowLinkedBookings = reads.rcShowLinkedBookings,
            celebShowLinkedBookings = reads.celebShowLinkedBookings,
            rcLinkedBookingIds = reads.rcLinkedBookingIds as Set<String>,
            celebLinkedBookingIds = reads.celebLinkedBookingIds as Set<String>,
            checkInStatuses = reads.checkInStatuses as Map<String, CheckInStatus>,
        )
        // Runs after the state write, so bookings are on screen before ship names are fetched.
        loadShipNames()
        // Allows at most three onboard credit requests at a time across both lines.
        val gate = Semaphore(3)
        // Each booking gets its own async in viewModelScope; failed lookups come back null and are
        // dropped.
        val credits = (rc.map { it to true } + celeb.map { it to false })
            .map { (booking, isRC) -> viewModelScope.async { onboardCreditUpdate(gate, booking, isRC) } }
            .awaitAll().filterNotNull().map { (id, amount) -> id to amount as Double? }
        // update merges with the credits already held: returned ids are overwritten, and other ids
        // keep their earlier amount.
        _state.update { it.copy(onboardCredits = it.onboardCredits + credits) }
    }

    /** Checks the add-on and cabin prices of every booking shown, unless a check is running. */
    fun refreshCurrentPrices() {
        val s = _state.value
        if (s.isCheckingPrices || (s.rcBookings.isEmpty() && s.celebBookings.isEmpty())) return
        runAutoCheck(s.rcBookings, s.celebBookings)
    }

    /**
     * Rereads the linked-bookings settings, the cabin summaries and the check-in statuses; a load
     * still running writes them itself.
     */
    fun refreshCheckInStatuses() {
        if (_state.value.isLoading) return
        viewModelScope.launch {
            // Linked-booking flags are written first, then summaries and statuses for whatever
            // bookings are in state when this coroutine reaches the next line.
            showLinkedBookingFlags()
            refreshCabinPaidPrices(_state.value.rcBookings, _state.value.celebBookings)
        }
    }

    /** The cabin summary of one booking after its cabin price was swept. */
    fun fetchCabinUpdate(booking: Reservation, isRC: Boolean): Map<String, CabinDashboardSummary> =
        loadCabinSummaries(if (isRC) listOf(booking) else emptyList(), if (isRC) emptyList() else listOf(booking))

    fun resolveShipName(shipCode: String?): String = repository.resolveShipName(shipCode)

    /** Tells, under the price check bar, that a call is being retried. */
    fun onNetworkRetry(event: NetworkRetryEvent) {
        val why = when (event.reason) {
            NetworkRetryReason.TIMEOUT -> "The cruise line is slow to answer"
            NetworkRetryReason.CONNECTION_DROPPED -> "The connection dropped"
            else -> "The cruise line's site is busy"
        }
        // The attempt is shown plus one, so an event with attempt 0 reads as attempt 1 of 3.
        _state.value = _state.value.copy(priceCheckStatusNote = "$why, retrying (attempt ${event.attempt + 1} of 3)…")
    }

    fun checkForUpdateOnOpen() {
        // Does nothing while an offer is already shown, so opening again doesn't replace it.
        if (_state.value.updateInfo == null) viewModelScope.launch { checkAppUpdate() }
    }

    /** Downloads the offered release with progress and hands it to the installer. */
    fun onUpdateNow() {
        val info = _state.value.updateInfo ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(updateDownloadProgress = 0f, updateError = null)
            // Progress callbacks use update, so they merge with other writes to the state.
            val error = updateManager.update(info) { p -> _state.update { it.copy(updateDownloadProgress = p) } }
            // Whatever update returns is stored as the error; the last progress value is left in
            // place.
            _state.value = _state.value.copy(updateError = error)
        }
    }

    fun onOpenReleasePage() {
        _state.value.updateInfo?.let { updateManager.openReleasePage(it) }
    }

    /** Skipped versions are no longer offered on opening. */
    fun onSkipUpdate() {
        _state.value.updateInfo?.let { updateManager.skipVersion(it) }
        onDismissUpdate()
    }
}
