package com.belvito.rcpricecheck.ui.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belvito.rcpricecheck.data.api.CabinAvailability
import com.belvito.rcpricecheck.data.api.CabinUnavailableReason
import com.belvito.rcpricecheck.data.api.ManualPaidFare
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.api.matchedTodayTotal
import com.belvito.rcpricecheck.data.api.needsTermsRefetch
import com.belvito.rcpricecheck.data.api.takeIfFresh
import com.belvito.rcpricecheck.data.api.tracksSamePriceAs
import com.belvito.rcpricecheck.data.api.withManualPaidFare
import com.belvito.rcpricecheck.data.local.findCabinRecords
import com.belvito.rcpricecheck.data.local.findSeriesRecords
import com.belvito.rcpricecheck.data.repository.RCRepository
import com.belvito.rcpricecheck.data.repository.cacheCabinItinerary
import com.belvito.rcpricecheck.data.repository.cacheCabinRepricing
import com.belvito.rcpricecheck.data.repository.cacheRoomRepricing
import com.belvito.rcpricecheck.util.friendlyErrorMessage
import com.belvito.rcpricecheck.util.isVpnActive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/** State and actions of the booking detail screen. */
class BookingDetailViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each view model builds its own repository from the application context.
     */
    val repository = RCRepository(application)

    /** Compose state, so the screen's sections read it directly; nothing is loaded until a booking is opened. */
    val _state = mutableStateOf(
        BookingDetailState(
            reservationId = "", isRC = true, reservation = null, priceRecords = emptyList(), isLoadingRecords = false,
            isCheckingPrices = false, priceDrops = null, debugItems = emptyList(), hintAddOnItems = emptyList(),
            priceCheckSummary = null, priceCheckError = null, priceCheckOrdersFailed = 0, priceCheckItemsFailed = 0,
            onboardCredit = null, cabinFareData = null, cabinFareUnverified = false, manualPaidFare = null, chartQuestion = null,
            isRepricingCabin = false, cabinRepricingResult = null, cabinRepricingNights = null, cabinRepricingTimestamp = null,
            cabinIsAvailable = true, cabinUnavailableReason = null, cabinRepricingError = null, cabinErrorIsWarning = false,
            cabinItinerary = null, fareRefusedSince = null, showDebugUI = false,
        )
    )

    /** What to tell the user about a failed call to the booking's line. */
    private fun errorText(isRC: Boolean, error: Throwable) =
        friendlyErrorMessage(if (isRC) "Royal Caribbean" else "Celebrity", error, isVpnActive(getApplication()))

    /** Price history, stored cabin fare and the cabin caches of the booking, then its onboard credit. */
    suspend fun loadRecords(reservationId: String) {
        val cm = repository.credentialManager
        // Stored price history and all per-booking cabin data are read together in one switch to
        // the IO dispatcher.
        val (records, bundle) = withContext(Dispatchers.IO) {
            repository.dao.findSeriesRecords(reservationId) to CabinLoadBundle(
                cm.getCabinFareData(reservationId), cm.getCabinRepricingCache(reservationId),
                cm.getCabinItineraryCache(reservationId), cm.isDebugUiEnabled, cm.getManualPaidFare(reservationId),
                cm.getCabinFareLostAt(reservationId),
            )
        }
        // A quote older than a week is not shown.
        val repricing = bundle.repricingCache.takeIfFresh(System.currentTimeMillis())
        // The line is taken from the current state, so it must be set before loading.
        val isRC = _state.value.isRC
        // With no fresh quote, the cabin counts as available. A quote's room result is shown only
        // when that quote says the cabin is available.
        _state.value = _state.value.copy(
            priceRecords = records,
            isLoadingRecords = false,
            onboardCredit = RCRepository.findCachedOBC(reservationId),
            cabinFareData = bundle.cabinData?.withManualPaidFare(bundle.manualFare),
            cabinFareUnverified = bundle.cabinData?.needsTermsRefetch(isRC) == true,
            manualPaidFare = bundle.manualFare,
            cabinRepricingResult = repricing?.roomResult?.takeIf { repricing.isAvailable },
            cabinRepricingNights = repricing?.nights,
            cabinRepricingTimestamp = repricing?.timestampMillis,
            cabinIsAvailable = repricing?.isAvailable ?: true,
            cabinUnavailableReason = repricing?.unavailableReason,
            cabinItinerary = bundle.itineraryCache?.itinerary,
            fareRefusedSince = bundle.fareLostAt,
            showDebugUI = bundle.showDebugUI,
        )
        // The credit is asked for once; later loads show the one kept in memory.
        if (RCRepository.findCachedOBC(reservationId) != null) return
        // The credit is fetched only when the loaded reservation is the one being loaded.
        // Otherwise loading ends here.
        val reservation = _state.value.reservation?.takeIf { it.reservationId == reservationId } ?: return
        // A failed call, or a result that is not a Double, leaves the credit unchanged.
        val credit = repository.getOnboardCredit(reservation, isRC).getOrNull() as? Double ?: return
        _state.value = _state.value.copy(onboardCredit = credit)
    }

    /** Runs the add-on check, then shows its stored outcome the way opening the booking does. */
    suspend fun checkPrices(reservation: Reservation, isRC: Boolean) {
        // On failure the records are not reloaded; only the error text is set.
        val error = repository.checkPrices(reservation, isRC).exceptionOrNull()
        if (error != null) {
            _state.value = _state.value.copy(isCheckingPrices = false, priceCheckError = errorText(isRC, error))
            return
        }
        // The loading flag is raised before the reload is handed to LoadBookingDetail on
        // viewModelScope.
        _state.value = _state.value.copy(isCheckingPrices = false, isLoadingRecords = true)
        LoadBookingDetail(this, reservation.reservationId, isRC).invoke(viewModelScope)
    }

    /**
     * Checks today's cabin fare against the paid one. [variants] re-reads the paid fare from the
     * booking page first; otherwise the stored fare is used while it is sound.
     */
    fun repriceCabin(variants: Boolean) {
        // With no reservation loaded this does nothing, and the repricing flag is never raised.
        val res = _state.value.reservation ?: return
        val isRC = _state.value.isRC
        val id = res.reservationId
        // A previous error or warning is cleared as soon as the check starts.
        _state.value = _state.value.copy(isRepricingCabin = true, cabinRepricingError = null, cabinErrorIsWarning = false)
        viewModelScope.launch {
            val cm = repository.credentialManager
            val stored = cm.getCabinFareData(id)
            // The fare is re-read when asked, when nothing is stored, or when a failed fetch is
            // recorded for this booking.
            val read = if (variants || stored == null || cm.getCabinFareFetchFailed(id) != null) {
                repository.readCabinFare(res, isRC, variants)
            } else {
                Result.success(stored)
            }
            val readError = read.exceptionOrNull()?.let { errorText(isRC, it) }
            // A failed read still prices the fare stored before, with the failure as a warning.
            val raw = read.getOrNull() ?: cm.getCabinFareData(id)
            // With no fare at all, nothing is priced. Records reload and the read failure, if any,
            // is shown.
            if (raw == null) {
                loadRecords(id)
                _state.value = _state.value.copy(isRepricingCabin = false, cabinRepricingError = readError)
                return@launch
            }
            val manual = cm.getManualPaidFare(id)
            val now = System.currentTimeMillis()
            // Pricing runs even after a failed read, against the previously stored fare.
            val response = repository.repriceCabin(res, isRC)
            val repriceError = response.exceptionOrNull()
            when {
                // A sailing the line no longer quotes is remembered as unavailable.
                (repriceError as? HttpException)?.code() == 404 ->
                    cacheCabinRepricing(res, CabinAvailability(false, CabinUnavailableReason.SAILING_UNAVAILABLE), now)
                // Other failures leave the cached quote and itinerary as they were.
                repriceError != null -> Unit
                else -> {
                    val repriced = response.getOrThrow()
                    repriced.sailing?.itinerary?.let { cacheCabinItinerary(res, it, now) }
                    val rooms = repriced.rooms?.firstOrNull()
                    // A reply without rooms is cached as the category being sold out.
                    if (rooms == null) {
                        cacheCabinRepricing(res, CabinAvailability(false, CabinUnavailableReason.CATEGORY_SOLD_OUT), now)
                    } else {
                        // Nights come from the sailing's itinerary when present, otherwise from
                        // the booking.
                        cacheRoomRepricing(res, rooms, repriced.sailing?.itinerary?.sailingNights ?: res.nights, now)
                        // A price point is recorded only when matchedTodayTotal finds a total for
                        // today's room.
                        matchedTodayTotal(raw.withManualPaidFare(manual), rooms)?.let {
                            repository.recordCabinPriceIfFareUnchanged(raw, manual, res, it)
                        }
                    }
                }
            }
            // Records reload before the flag drops, so the screen shows the new cache together
            // with the end of the check.
            loadRecords(id)
            // A 404 is already stored as unavailable and is not reported as an error.
            val error = repriceError?.takeIf { (it as? HttpException)?.code() != 404 }?.let { errorText(isRC, it) }
            // A pricing error wins over a read error. A read error is only a warning when pricing
            // went through.
            _state.value = _state.value.copy(
                isRepricingCabin = false,
                cabinRepricingError = error ?: readError,
                cabinErrorIsWarning = error == null && readError != null,
            )
        }
    }

    /**
     * Stores (or, with null, removes) the fare the user paid. When the fare now tracks another
     * price than the charted cabin points, the user is asked whether to start the chart over.
     */
    fun storeManualFare(fare: ManualPaidFare?) {
        // The id and the fare before the change are taken now, before the launch, so the
        // comparison uses the state from the moment of the call.
        val id = _state.value.reservationId
        val before = _state.value.cabinFareData
        viewModelScope.launch {
            repository.storeManualPaidFare(id, fare)
            val after = repository.credentialManager.getCabinFareData(id)?.withManualPaidFare(fare)
            val points = withContext(Dispatchers.IO) { repository.dao.findCabinRecords(id).size }
            // The question is asked only when there is a fare before and after, at least one price
            // point exists, and the tracked price changed. Otherwise any pending question is kept.
            val question = if (before != null && after != null && points > 0 && !tracksSamePriceAs(before, after)) {
                // The last argument records whether the fare was removed rather than changed.
                ChartRestartQuestion(id, points, fare == null)
            } else {
                _state.value.chartQuestion
            }
            // Saving answers the all-included hint, so it stays hidden until the next price check.
            _state.value = _state.value.copy(manualPaidFare = fare, cabinFareData = after, hintAddOnItems = emptyList(),
                chartQuestion = question)
        }
    }

    /** Removes the booking's cabin price points, the answer to [question]. */
    suspend fun restartCabinChart(question: ChartRestartQuestion) {
        // An answer for a booking that is no longer loaded is ignored.
        val res = _state.value.reservation?.takeIf { it.reservationId == question.reservationId } ?: return
        // A negative count marks a failed clear. Records reload either way, so the chart reflects
        // what remains.
        if (repository.clearCabinFareHistory(res) < 0) {
            _state.value = _state.value.copy(cabinRepricingError = "The price chart couldn't be cleared. Try again.")
        }
        loadRecords(question.reservationId)
    }
}
