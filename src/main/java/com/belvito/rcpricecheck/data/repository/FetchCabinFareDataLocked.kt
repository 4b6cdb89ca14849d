/*
 * Fetches a booking's overview page, scrapes the cabin fare from it and reconciles it with the
 * fare cached earlier before storing it. The page is fetched over HTTP, and redirects are followed
 * by hand. Regexes then turn the response into a CabinFareData. That result is compared with the
 * previous fare, or else the chart basis, to decide whether to hold off, keep the cached fare, or
 * store a merged fare. Lost-fare, failure and stored-fare markers are kept per reservation in the
 * repository's credentialManager. Every failure goes through fetchCabinFareDataLockedFailed, which
 * may put keepOnFailure back.
 */
package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.CABIN_FARE_TERMS_VERSION
import com.belvito.rcpricecheck.data.api.CabinFareData
import com.belvito.rcpricecheck.data.api.Reservation
import com.belvito.rcpricecheck.data.api.fareTypeChangedFrom
import com.belvito.rcpricecheck.data.api.needsTermsRefetch
import com.belvito.rcpricecheck.data.api.withAddOnAllIncluded
import com.belvito.rcpricecheck.data.api.withManualPaidFare
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** Body of `fetchCabinFareDataLocked`: reads the booked-overview page, parses the cabin fare,
 *  reconciles it with the cached fare and stores the result.
 */
context(repository: RCRepository)
/**
 * Returns success only after credentialManager holds the new fare. Network exceptions from the
 * HTTP calls are not caught here, so they propagate instead of becoming a failed Result.
 */
suspend fun CoroutineScope.fetchCabinFareDataLocked(
    pageUrl: String,
    token: String,
    country: String,
    client: OkHttpClient,
    reservation: Reservation,
    previous: CabinFareData?,
    use: FareCacheUse,
    forceRefresh: Boolean,
    isRC: Boolean,
    fareLostAt: Long?,
    chartBasis: CabinFareData?,
    keepOnFailure: CabinFareData?
): Result<CabinFareData> {
    val credentialManager = repository.credentialManager
    val params = "?token=$token&country=$country"
    val linkToFetch = "$pageUrl$params"

    // toHttpUrl throws IllegalArgumentException when pageUrl plus the query does not form a valid
    // URL, and that exception also leaves the function.
    var currentUrl: HttpUrl = linkToFetch.toHttpUrl()
    // Stays null when ten attempts all redirect, when a redirect is refused, or when the final
    // response has no body.
    var resp: String? = null

    // Redirects are followed by hand, at most ten times and only to https RCCL hosts.
    for (attempt in 0..9) {
        // The RSC and text/x-component headers ask for the server-component payload, which is the
        // text the regexes below scan.
        val req = Request.Builder()
            .url(currentUrl)
            .method("GET", null)
            .header("Accept", "text/x-component")
            .header("Sec-Fetch-Dest", "document")
            .header("Sec-Fetch-Mode", "navigate")
            .header("RSC", "1")
            .build()
        val response = client.newCall(req).execute()
        val location = response.header("Location")
        val status = response.code
        // A 3xx response without a Location header is treated as final, and its body is read.
        if (status in 300..399 && location != null) {
            // An absolute location that fails to parse becomes null, and so does a relative one
            // that resolve cannot join to currentUrl; either way the loop ends with no response.
            val nextUrl = if (location.startsWith("http")) {
                try {
                    location.toHttpUrl()
                } catch (_: IllegalArgumentException) { null }
            } else {
                currentUrl.resolve(location)
            }
            response.close()
            // A redirect to plain http or to a host outside the RCCL check is refused, which leads
            // to the parse-failure path.
            if (nextUrl != null && nextUrl.scheme == "https" && RCRepository.isRcclHost(nextUrl.host)) {
                currentUrl = nextUrl
                continue
            }
            resp = null
            break
        } else {
            resp = response.body?.string()
            response.close()
            break
        }
    }

    val cabinFareData: CabinFareData? = if (resp != null) {
        // The isRefundable flag gates parsing: without it the page is treated as unreadable,
        // whatever else it contains.
        val isRefundable = Regex("\"isRefundable\"\\s*:\\s*(true|false)").find(resp)?.groupValues?.get(1)?.toBoolean()
        if (isRefundable != null) {
            val scanRes = RCRepository.scanAllIncluded(resp, isRC)
            val gratuitiesIncluded = Regex("\"gratuitiesIncluded\"\\s*:\\s*(true|false)").find(resp)?.groupValues?.get(1)?.toBoolean() ?: false
            // All-included: a package found by the scan, or (outside RC) the page's gratuities-included flag.
            val basisPresent = scanRes.pkg != null || (!isRC && gratuitiesIncluded)
            // The current terms version is stamped only when the scan was conclusive or found an
            // all-included basis; otherwise it is 0.
            val termsVersion = if (scanRes.conclusive || basisPresent) CABIN_FARE_TERMS_VERSION else 0

            val paidCruise = RCRepository.amountFor(resp, "DISCOUNTED_CRUISE_FARE")
            val paidGratuities = RCRepository.amountFor(resp, "GRATUITIES")
            val paidTaxesAndFees = RCRepository.amountFor(resp, "TAXES_AND_FEES")

            val gratuitiesPrepaid = paidGratuities > 0.0
            // Each lookup takes the first matching key within 250 characters after the opening
            // brace. For example, "stateroomType":{"initial":"B","name":"Balcony"} gives B for the
            // initial and Balcony for the expanded name.
            val stateroomInitial = Regex("\"stateroomType\"\\s*:\\s*\\{.{0,250}?\"initial\"\\s*:\\s*\"([^\"]+)\"", RegexOption.DOT_MATCHES_ALL).find(resp)?.groupValues?.get(1)
            val stateroomExpanded = Regex("\"stateroomType\"\\s*:\\s*\\{.{0,250}?\"name\"\\s*:\\s*\"([^\"]+)\"", RegexOption.DOT_MATCHES_ALL).find(resp)?.groupValues?.get(1)
            val stateroomSubtypeCode = Regex("\"stateroomSubtype\"\\s*:\\s*\\{.{0,250}?\"code\"\\s*:\\s*\"([^\"]+)\"", RegexOption.DOT_MATCHES_ALL).find(resp)?.groupValues?.get(1)
            val stateroomSubtypeExpanded = Regex("\"stateroomSubtype\"\\s*:\\s*\\{.{0,250}?\"name\"\\s*:\\s*\"([^\"]+)\"", RegexOption.DOT_MATCHES_ALL).find(resp)?.groupValues?.get(1)

            val guaranteed = Regex("\"guarantee\"\\s*:\\s*(true|false)").find(resp)?.groupValues?.get(1)?.toBoolean() ?: false

            // Gratuities alone do not count as a fare. With a cruise fare of 0, gratuities of 50
            // and taxes of 0, the fare is unavailable, and the stored fareless record drops the
            // amounts and the prepaid flag.
            val paidFareUnavailable = paidCruise <= 0.0 && paidTaxesAndFees <= 0.0
            if (!paidFareUnavailable) {
                CabinFareData(paidCruise, paidGratuities, paidTaxesAndFees, isRefundable, basisPresent, gratuitiesPrepaid, stateroomInitial, stateroomExpanded, stateroomSubtypeCode, stateroomSubtypeExpanded, guaranteed, termsVersion = termsVersion)
            } else if (stateroomInitial != null) {
                // The page names the cabin but carries no fare amounts.
                CabinFareData(0.0, 0.0, 0.0, isRefundable, basisPresent, false, stateroomInitial, stateroomExpanded, stateroomSubtypeCode, stateroomSubtypeExpanded, guaranteed, true, termsVersion)
            } else {
                null
            }
        } else {
            null
        }
    } else {
        null
    }

    if (cabinFareData == null) {
        // A failure time is recorded only when the page was read but could not be turned into fare
        // data; refused redirects and empty bodies record nothing.
        if (resp != null && Regex("\"isRefundable\"\\s*:\\s*(?:true|false)").containsMatchIn(resp)) {
            credentialManager.setCabinFareFetchFailed(reservation.reservationId, System.currentTimeMillis())
        }
        return fetchCabinFareDataLockedFailed(keepOnFailure = keepOnFailure, repository = repository, reservation = reservation, forceRefresh = forceRefresh,
            throwable = FarePageUnreadableException("Could not parse booked overview response (got ${resp?.length ?: 0} chars)")
        )
    }

    val manualPaidFare = credentialManager.getManualPaidFare(reservation.reservationId)
    val addOnAllIncluded = RCRepository.cachedPriceOutputs[reservation.reservationId]?.allItems
        ?.let { RCRepository.allIncludedFromAddOns(it) } == true

    val now = System.currentTimeMillis()
    val basis = previous ?: chartBasis
    // A forced refresh, or a first read measured only against a chart basis, holds the fare even
    // before any loss time exists.
    val holdOnMissingFare = forceRefresh || (previous == null && chartBasis != null)
    // With no basis at all, an earlier recorded loss counts as proof that a fare once existed.
    val basisHadFare = if (basis != null) !basis.paidFareUnavailable else fareLostAt != null
    val fareLost = cabinFareData.paidFareUnavailable && basisHadFare
    // A fare that has been missing for three days or more is accepted as gone.
    val fareLostExpired = fareLost && fareLostAt != null && now - fareLostAt >= 259200000L

    // The read is held, storing nothing, when the fare vanished less than three days ago and the
    // read is forced, is a first read against a chart basis, or is already in a recorded loss. For
    // example, with a cached fare, no loss time and no forced refresh, the read is not held and
    // falls through to the branch below.
    val resolution = if (fareLost && !fareLostExpired && (holdOnMissingFare || fareLostAt != null)) {
        ReadResolution(null, false)
    } else {
        val toStore = if (basis != null && !fareLostExpired) {
            // Under REREAD_KEEP_ON_FAILURE, a fareless page does not overwrite a cached fare; RC
            // bookings still have their all-included terms set from the page.
            if (previous != null && use == FareCacheUse.REREAD_KEEP_ON_FAILURE &&
                cabinFareData.paidFareUnavailable && !previous.paidFareUnavailable
            ) {
                // Keep the cached fare, taking over only the all-included terms.
                when {
                    cabinFareData.allIncluded -> previous.copy(allIncluded = true, termsVersion = CABIN_FARE_TERMS_VERSION)
                    isRC -> previous.copy(allIncluded = false, termsVersion = CABIN_FARE_TERMS_VERSION)
                    else -> previous
                }
            } else if (!cabinFareData.paidFareUnavailable && cabinFareData.needsTermsRefetch(isRC)) {
                // The basis terms version is carried over only if all three amounts and
                // refundability match and the basis itself needs no terms refetch.
                val sameFare = !basis.paidFareUnavailable && !basis.needsTermsRefetch(isRC) &&
                    cabinFareData.paidCruiseFare == basis.paidCruiseFare &&
                    cabinFareData.paidGratuities == basis.paidGratuities &&
                    cabinFareData.paidTaxesAndFees == basis.paidTaxesAndFees &&
                    cabinFareData.isRefundable == basis.isRefundable
                // The all-included flag is taken from the basis after its manual paid fare is
                // applied, so terms the user set are not lost on a reread.
                val merged = cabinFareData.copy(
                    allIncluded = basis.withManualPaidFare(manualPaidFare).allIncluded,
                    termsVersion = if (sameFare) basis.termsVersion else cabinFareData.termsVersion
                )
                if (merged == cabinFareData) cabinFareData else merged
            } else {
                cabinFareData
            }
        } else {
            cabinFareData
        }
        // Add-on all-included is applied before the comparison. The manual fare is applied to both
        // sides, so that overrides alone never count as a fare-type change.
        val withAddOns = toStore.withAddOnAllIncluded(addOnAllIncluded, isRC)
        val fareTypeChanged = withAddOns.withManualPaidFare(manualPaidFare)
            .fareTypeChangedFrom(basis?.withManualPaidFare(manualPaidFare))
        ReadResolution(withAddOns, fareTypeChanged)
    }

    val store = resolution.store
    if (store == null) {
        val failedAt = System.currentTimeMillis()
        // The loss time is written only once, so the three-day limit runs from the first read that
        // found the fare missing.
        if (fareLostAt == null) {
            credentialManager.setCabinFareLostAt(reservation.reservationId, failedAt)
        }
        credentialManager.setCabinFareFetchFailed(reservation.reservationId, failedAt)
        return fetchCabinFareDataLockedFailed(keepOnFailure = keepOnFailure, repository = repository, reservation = reservation, forceRefresh = forceRefresh,
            throwable = FareMissingFromPageException("The booking page came back without the fare for a booking that had one"))
    }

    if (resolution.clearHistory) {
        // The fare type changed; the cabin's price history is cleared even if this coroutine is cancelled.
        val cleared = withContext(NonCancellable) { repository.clearCabinFareHistory(reservation) }
        // A negative count means the history was not cleared; the new fare is then not stored, so
        // the history and the fare never disagree.
        if (cleared < 0) {
            return fetchCabinFareDataLockedFailed(keepOnFailure = keepOnFailure, repository = repository, reservation = reservation, forceRefresh = forceRefresh,
                throwable = CabinHistoryNotClearedException(keepOnFailure != null))
        }
    }

    // The chart basis and the loss marker are dropped only after the fare is stored, because from
    // then on the stored fare serves as previous.
    credentialManager.setCabinFareData(reservation.reservationId, store)
    credentialManager.removeCabinFareChartBasis(reservation.reservationId)
    credentialManager.clearCabinFareLostAt(reservation.reservationId)
    // A stored fare that still needs its terms refetched is marked with a failure time, while a
    // complete one has its failure marker cleared.
    if (store.needsTermsRefetch(isRC)) {
        credentialManager.setCabinFareFetchFailed(reservation.reservationId, System.currentTimeMillis())
    } else {
        credentialManager.clearCabinFareFetchFailure(reservation.reservationId)
    }
    return Result.success(store)
}

/**
 * The failed end of [fetchCabinFareDataLocked]. A read allowed to keep the cached fare
 * ([keepOnFailure]) leaves that fare stored and serves it again, unless the refresh was forced,
 * when the caller gets [throwable] to show; without a fare to keep it always gets [throwable].
 */
internal fun fetchCabinFareDataLockedFailed(
    keepOnFailure: CabinFareData?,
    repository: RCRepository,
    reservation: Reservation,
    forceRefresh: Boolean,
    throwable: Throwable,
): Result<CabinFareData> {
    if (keepOnFailure == null) return Result.failure(throwable)
    repository.credentialManager.setCabinFareData(reservation.reservationId, keepOnFailure)
    return if (forceRefresh) Result.failure(throwable) else Result.success(keepOnFailure)
}
